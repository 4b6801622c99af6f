/*
 * Stand-in for Firebase Realtime Database's Query (Firebase's client is not served here).
 * A location in the in-memory tree plus ordering, filters and limits. Children are ordered by key
 * unless ordered by a child (then by that child's value: missing, false, true, numbers, text,
 * nodes; ties by key). equalTo and endAt filter on the ordering value, then the limits apply,
 * in whatever order they were chained.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes an ordered, filtered and limited read of one location: each builder call returns a
 * changed copy, and view applies the filters, then the sort, then the limits to a stored node.
 */
public class Query {

    final List<String> path;
    private List<String> orderByChild;
    private String equalTo;
    private String endAt;
    private int limitToFirst;
    private int limitToLast;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderByChild = orderByChild;
        query.equalTo = equalTo;
        query.endAt = endAt;
        query.limitToFirst = limitToFirst;
        query.limitToLast = limitToLast;
        return query;
    }

    /**
     * A second orderBy call here just replaces the first, whereas Firebase throws when two orderBy
     * calls are combined.
     */
    public Query orderByChild(String key) {
        Query query = copy();
        query.orderByChild = FirebaseDatabase.split(key);
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderByChild = null;
        return query;
    }

    /**
     * Only String bounds exist here, while Firebase also accepts number and boolean values for
     * equalTo and endAt.
     */
    public Query equalTo(String value) {
        Query query = copy();
        query.equalTo = value;
        return query;
    }

    public Query endAt(String value) {
        Query query = copy();
        query.endAt = value;
        return query;
    }

    /**
     * A limit of zero or less means no limit here, and limitToFirst and limitToLast may both be
     * set on one query; Firebase throws in both cases.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limitToFirst = limit;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limitToLast = limit;
        return query;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
    }

    /** Detaches the listener wherever it was added at this location, through any query. */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(path, listener);
    }

    /** What a listener of this query sees of the stored node: a private copy, or null. */
    Object view(Object node) {
        if (node instanceof Map && ((Map<?, ?>) node).isEmpty()) {
            return null;
        }
        if (!(node instanceof Map)) {
            return FirebaseDatabase.copy(node);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> child = (Map.Entry<String, Object>) entry;
            if ((equalTo == null || compareToBound(child, equalTo) == 0)
                    && (endAt == null || compareToBound(child, endAt) <= 0)) {
                children.add(child);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                if (orderByChild != null) {
                    int byChild = compareValues(childValue(a), childValue(b));
                    if (byChild != 0) {
                        return byChild;
                    }
                }
                return FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
            }
        });
        if (limitToFirst > 0 && children.size() > limitToFirst) {
            children = children.subList(0, limitToFirst);
        }
        if (limitToLast > 0 && children.size() > limitToLast) {
            children = children.subList(children.size() - limitToLast, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            result.put(child.getKey(), FirebaseDatabase.copy(child.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private int compareToBound(Map.Entry<String, Object> child, String bound) {
        if (orderByChild == null) {
            return FirebaseDatabase.KEY_ORDER.compare(child.getKey(), bound);
        }
        return compareValues(childValue(child), bound);
    }

    private Object childValue(Map.Entry<String, Object> child) {
        Object value = child.getValue();
        for (String segment : orderByChild) {
            value = value instanceof Map ? ((Map<?, ?>) value).get(segment) : null;
        }
        return value;
    }

    private static int compareValues(Object a, Object b) {
        int byKind = Integer.compare(kind(a), kind(b));
        if (byKind != 0) {
            return byKind;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int kind(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
