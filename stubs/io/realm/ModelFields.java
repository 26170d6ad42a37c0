// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** Reflection over model fields, and the value comparisons used by queries. */
final class ModelFields {
    private static final Map<Class<?>, Map<String, Field>> CACHE = new ConcurrentHashMap<>();

    private ModelFields() {
    }

    /** Instance fields of the class and its superclasses by name (a subclass field hides a superclass one). */
    static Map<String, Field> of(Class<?> type) {
        return CACHE.computeIfAbsent(type, t -> {
            Map<String, Field> fields = new LinkedHashMap<>();
            for (Class<?> c = t; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    fields.putIfAbsent(f.getName(), f);
                }
            }
            return Collections.unmodifiableMap(fields);
        });
    }

    static Field field(Class<?> type, String name) {
        Field f = of(type).get(name);
        if (f == null) throw new IllegalArgumentException("No field '" + name + "' in " + type.getName());
        return f;
    }

    /** The field marked @PrimaryKey, or null. */
    static Field primaryKey(Class<?> type) {
        for (Field f : of(type).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        }
        return null;
    }

    static Object read(Object obj, Field f) {
        try {
            return f.get(obj);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object read(Object obj, String name) {
        return read(obj, field(obj.getClass(), name));
    }

    static void write(Object obj, Field f, Object value) {
        try {
            f.set(obj, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object obj, String name, Object value) {
        write(obj, field(obj.getClass(), name), value);
    }

    /** Equality where numbers compare by value whatever their boxed types. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number x && b instanceof Number y) return compareNumbers(x, y) == 0;
        return Objects.equals(a, b);
    }

    /** Ordering for sorts: null first, numbers by value, everything else by compareTo. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number x && b instanceof Number y) return compareNumbers(x, y);
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static int compareNumbers(Number x, Number y) {
        if (isIntegral(x) && isIntegral(y)) return Long.compare(x.longValue(), y.longValue());
        return Double.compare(x.doubleValue(), y.doubleValue());
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
