// Stand-in for Realm Java, written for this project (in-memory store, one per process).
package io.realm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The one in-memory store of the process: class -> stored instances, plus a version counter. */
final class Store {
    private static final Object LOCK = new Object();
    private static final Map<Class<?>, List<RealmModel>> TABLES = new HashMap<>();
    private static long version;

    private Store() {
    }

    static long version() {
        synchronized (LOCK) {
            return version;
        }
    }

    static void bump() {
        synchronized (LOCK) {
            version++;
        }
    }

    @SuppressWarnings("unchecked")
    static <E> List<E> snapshot(Class<E> type) {
        synchronized (LOCK) {
            return new ArrayList<>((List<E>) TABLES.getOrDefault(type, List.of()));
        }
    }

    static void remove(RealmModel obj) {
        synchronized (LOCK) {
            // Realm's deleteFromRealm throws IllegalArgumentException for an object it does not
            // manage; here such a call only leaves the version unchanged.
            if (table(obj.getClass()).removeIf(o -> o == obj)) version++;
        }
    }

    static void clear() {
        synchronized (LOCK) {
            TABLES.clear();
            version++;
        }
    }

    /** Stores obj (and, recursively, its links and list elements); returns the stored instance. */
    @SuppressWarnings("unchecked")
    static <E extends RealmModel> E save(E obj) {
        if (obj == null) throw new IllegalArgumentException("Null objects cannot be stored");
        synchronized (LOCK) {
            E stored = (E) save(obj, new IdentityHashMap<>());
            version++;
            return stored;
        }
    }

    private static RealmModel save(RealmModel obj, Map<RealmModel, RealmModel> done) {
        RealmModel known = done.get(obj);
        if (known != null) return known;
        Class<?> type = obj.getClass();
        Field key = ModelFields.primaryKey(type);
        // A class without @PrimaryKey is just appended, and an existing key is overwritten even
        // through insert(). Realm throws IllegalArgumentException from copyToRealmOrUpdate for
        // keyless classes, and RealmPrimaryKeyConstraintException from insert for a key already
        // stored.
        RealmModel target = key == null ? null : findByKey(type, ModelFields.read(obj, key));
        if (target == null) {
            // The caller's own instance becomes the stored one and is returned, unlike Realm,
            // which returns a separate managed copy.
            target = obj;
            if (table(type).stream().noneMatch(o -> o == obj)) table(type).add(obj);
        }
        done.put(obj, target);
        for (Field f : ModelFields.of(type).values()) {
            Object value = ModelFields.read(obj, f);
            Object stored = value;
            if (value instanceof RealmModel link) {
                stored = save(link, done);
            } else if (value instanceof RealmList<?> list) {
                stored = saveList(list, (RealmList<?>) ModelFields.read(target, f), done);
            }
            if (target != obj || stored != value) ModelFields.write(target, f, stored);
        }
        return target;
    }

    /** Puts the stored elements into the target's own list when it has one (else into a new list). */
    @SuppressWarnings("unchecked")
    private static RealmList<Object> saveList(RealmList<?> source, RealmList<?> current, Map<RealmModel, RealmModel> done) {
        List<Object> elements = new ArrayList<>();
        for (Object e : source) elements.add(e instanceof RealmModel m ? save(m, done) : e);
        RealmList<Object> out = current != null ? (RealmList<Object>) current : new RealmList<>();
        out.clear();
        out.addAll(elements);
        return out;
    }

    private static List<RealmModel> table(Class<?> type) {
        return TABLES.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private static RealmModel findByKey(Class<?> type, Object key) {
        Field f = ModelFields.primaryKey(type);
        for (RealmModel o : table(type)) {
            if (ModelFields.same(ModelFields.read(o, f), key)) return o;
        }
        return null;
    }

    // ---- JSON import ----

    static void importJson(Class<?> type, JSONArray array) {
        synchronized (LOCK) {
            for (int i = 0; i < array.length(); i++) {
                if (array.opt(i) instanceof JSONObject json) fromJson(type, json);
            }
            version++;
        }
    }

    /** Updates the stored object with the JSON's key (only the keys present), or stores a new one. */
    private static RealmModel fromJson(Class<?> type, JSONObject json) {
        Field key = ModelFields.primaryKey(type);
        RealmModel target = null;
        // Without a primary key, every JSON object becomes a new row; Realm's
        // createOrUpdateAllFromJson throws IllegalArgumentException for such a class.
        if (key != null && json.has(key.getName())) {
            target = findByKey(type, convert(json.opt(key.getName()), key.getType()));
        }
        boolean isNew = target == null;
        if (isNew) target = newInstance(type);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String name = keys.next();
            Field f = ModelFields.of(type).get(name);
            if (f != null) ModelFields.write(target, f, jsonValue(f, json.opt(name)));
        }
        if (isNew) table(type).add(target);
        return target;
    }

    private static Object jsonValue(Field f, Object value) {
        Class<?> type = f.getType();
        if (value instanceof JSONObject json && RealmModel.class.isAssignableFrom(type)) return fromJson(type, json);
        if (value instanceof JSONArray array && RealmList.class.isAssignableFrom(type)) {
            Class<?> element = f.getGenericType() instanceof ParameterizedType p
                    && p.getActualTypeArguments()[0] instanceof Class<?> c ? c : null;
            RealmList<Object> list = new RealmList<>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                boolean isModel = element != null && RealmModel.class.isAssignableFrom(element);
                list.add(isModel && item instanceof JSONObject json ? fromJson(element, json) : convert(item, element));
            }
            return list;
        }
        return convert(value, type);
    }

    /** Converts a JSON value to a field type; JSON null gives null or the primitive default. */
    private static Object convert(Object value, Class<?> type) {
        // JSON null for a primitive field gives 0 or false here, whereas Realm throws
        // IllegalArgumentException for null in a non-nullable field.
        if (value == null || value == JSONObject.NULL) {
            if (type == boolean.class) return false;
            if (type == char.class) return '\0';
            return type != null && type.isPrimitive() ? convert(0, type) : null;
        }
        if (type == null) return value;
        if (type == String.class) return value.toString();
        if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean b ? b : Boolean.parseBoolean(value.toString());
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            Number n = value instanceof Number num ? num : new BigDecimal(value.toString().trim());
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == byte.class || type == Byte.class) return n.byteValue();
        }
        if (type.isInstance(value)) return value;
        throw new IllegalArgumentException("Cannot put JSON value " + value + " into a field of type " + type.getName());
    }

    private static RealmModel newInstance(Class<?> type) {
        try {
            return (RealmModel) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName() + " (needs a public no-arg constructor)", e);
        }
    }
}
