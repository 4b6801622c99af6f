/*
 * Part of the stand-in for Firebase Realtime Database (Firebase's client is not served here):
 * turns the values the code writes into the in-memory tree's form and back.
 * Tree form: a node is a TreeMap in key order; a leaf is a String, Boolean, Long (whole numbers)
 * or Double. A model object is stored as the tree of its fields (non-static, non-transient,
 * without @Exclude on the field or on its getter); null fields and empty nodes are not stored.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts written values into the in-memory tree form and reads tree nodes back into model
 * objects, by reflecting over each class's fields.
 */
final class ValueMapping {

    private ValueMapping() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        Map<String, Object> node = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        // Map keys of any type are turned into text with String.valueOf here, whereas Firebase
        // rejects maps whose keys are not strings.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else {
            try {
                for (Field field : mappedFields(value.getClass())) {
                    Object child = toTree(field.get(value));
                    if (child != null) {
                        node.put(field.getName(), child);
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Cannot read " + value.getClass().getName(), e);
            }
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static <T> T fromTree(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || Map.class.isAssignableFrom(type)) {
            return (T) FirebaseDatabase.copy(value);
        }
        if (type == String.class) {
            return type.cast(value);
        }
        if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(((Number) value).longValue());
        }
        if (type == Double.class || type == double.class) {
            return (T) Double.valueOf(((Number) value).doubleValue());
        }
        if (type == Float.class || type == float.class) {
            return (T) Float.valueOf(((Number) value).floatValue());
        }
        if (type == Boolean.class || type == boolean.class) {
            return (T) (Boolean) value;
        }
        Map<?, ?> node = (Map<?, ?>) value;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            for (Field field : mappedFields(type)) {
                Object fieldValue = fromTree(node.get(field.getName()), field.getType());
                if (fieldValue != null) {
                    field.set(object, fieldValue);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + type.getName(), e);
        }
    }

    /**
     * Every declared field is mapped, private ones included, through setAccessible, whereas
     * Firebase maps public fields and getter/setter properties only.
     */
    private static List<Field> mappedFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Exclude.class) || hasExcludedGetter(type, field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean hasExcludedGetter(Class<?> type, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : type.getMethods()) {
            if (method.getParameterTypes().length == 0
                    && (method.getName().equals("get" + suffix) || method.getName().equals("is" + suffix))
                    && method.isAnnotationPresent(Exclude.class)) {
                return true;
            }
        }
        return false;
    }
}
