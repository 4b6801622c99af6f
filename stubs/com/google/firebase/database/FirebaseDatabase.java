/*
 * Stand-in for Firebase Realtime Database's FirebaseDatabase (Firebase's client is not served
 * here, and its server can't be had): one in-memory JSON tree shared by the whole process.
 * Writes apply to the tree at once; value listeners get the current data when added and again
 * whenever the data they watch changes; every callback and task result is posted to the main
 * thread, so it arrives after the call returns, as the real client delivers it.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Children order by key: keys that are 32-bit integers first, by number; then the rest as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer numberA = asInteger(a);
            Integer numberB = asInteger(b);
            if (numberA != null && numberB != null) {
                return numberA.compareTo(numberB);
            }
            if (numberA != null) {
                return -1;
            }
            if (numberB != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private static Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private static final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(split(path));
    }

    /** For the host/tests: empties the tree and detaches every listener. */
    public static synchronized void reset() {
        root = new TreeMap<>(KEY_ORDER);
        for (Registration registration : registrations) {
            registration.active = false;
        }
        registrations.clear();
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    private static Integer asInteger(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Deep copy of a tree value; TreeMaps stay in key order, other maps keep their order. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = value instanceof TreeMap
                ? new TreeMap<String, Object>(KEY_ORDER) : new LinkedHashMap<String, Object>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** The stored value at a path (not a copy), or null. */
    private static Object nodeAt(List<String> path, int depth) {
        Object node = root;
        for (int i = 0; i < depth; i++) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(path.get(i));
        }
        return node;
    }

    /** Sets each path to its tree value (null removes), then raises events for what changed. */
    static synchronized void write(Map<List<String>, Object> changes) {
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            before.add(registration.query.view(nodeAt(registration.query.path, registration.query.path.size())));
        }
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            put(change.getKey(), change.getValue());
        }
        for (int i = 0; i < registrations.size(); i++) {
            Registration registration = registrations.get(i);
            Object after = registration.query.view(nodeAt(registration.query.path, registration.query.path.size()));
            if (!Objects.equals(before.get(i), after)) {
                deliver(registration, after);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            root = value instanceof Map ? (Map<String, Object>) value : new TreeMap<String, Object>(KEY_ORDER);
            return;
        }
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        // a node left without children no longer exists
        for (int depth = path.size() - 1; depth > 0; depth--) {
            Map<?, ?> parent = (Map<?, ?>) nodeAt(path, depth);
            if (!parent.isEmpty()) {
                break;
            }
            ((Map<?, ?>) nodeAt(path, depth - 1)).remove(path.get(depth - 1));
        }
    }

    static synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener);
        if (!once) {
            registrations.add(registration);
        }
        deliver(registration, query.view(nodeAt(query.path, query.path.size())));
    }

    /** Detaches the listener from every registration at the path, whichever query added it. */
    static synchronized void unlisten(List<String> path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                registrations.remove(i);
            }
        }
    }

    private static void deliver(final Registration registration, Object view) {
        final String key = registration.query.path.isEmpty()
                ? null : registration.query.path.get(registration.query.path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, view);
        post(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** A task that succeeds on the main thread after the call returns. */
    static Task<Void> completedLater() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
            }
        });
        return source.getTask();
    }

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
