package io.realm;

import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * The objects of one configuration, kept in memory: one table of model instances per class, with
 * an index by primary key. Managed objects are the model instances themselves, so what is set on
 * them is stored. One thread writes at a time; a cancelled transaction puts back the tables and
 * field values that its start saw.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();

    final String path;
    long schemaVersion;
    private final Map<Class<?>, ArrayList<Object>> tables = new LinkedHashMap<>();
    private final Map<Class<?>, Map<Object, Object>> keys = new HashMap<>();
    final ReentrantLock writeLock = new ReentrantLock();
    /** Raised by every insert, delete and commit; live results evaluate again when it moves. */
    volatile long version;
    final List<Realm> realms = new CopyOnWriteArrayList<>();

    private Map<Class<?>, ArrayList<Object>> savedTables;
    private IdentityHashMap<Object, Object[]> savedValues;

    private RealmStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    /** The store of a path, or null when a new one was made (the caller then runs the initial data). */
    static synchronized RealmStore find(String path) {
        return STORES.get(path);
    }

    static synchronized RealmStore create(String path, long schemaVersion) {
        RealmStore store = new RealmStore(path, schemaVersion);
        STORES.put(path, store);
        return store;
    }

    static synchronized boolean delete(String path) {
        RealmStore store = STORES.get(path);
        if (store == null) return false;
        for (Realm realm : store.realms) {
            if (!realm.isClosed()) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm.");
            }
        }
        STORES.remove(path);
        return true;
    }

    // ---- reading ----

    synchronized List<Object> rows(Class<?> type) {
        ArrayList<Object> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>(table);
    }

    /** The classes that have a table, in the order their first object came in. */
    synchronized List<Class<?>> types() {
        return new ArrayList<>(tables.keySet());
    }

    synchronized boolean isEmpty() {
        for (ArrayList<Object> table : tables.values()) {
            if (!table.isEmpty()) return false;
        }
        return true;
    }

    synchronized Object findByKey(Class<?> type, Object key) {
        Map<Object, Object> index = keys.get(type);
        return index == null ? null : index.get(normalizeKey(key));
    }

    private static Object normalizeKey(Object key) {
        return key instanceof Number && !(key instanceof Double || key instanceof Float) ? ((Number) key).longValue() : key;
    }

    static boolean isManagedBy(Object object, RealmStore store) {
        return object instanceof RealmObject && ((RealmObject) object).store == store && !((RealmObject) object).deleted;
    }

    // ---- writing (the caller holds the write lock) ----

    synchronized void add(Object object) {
        Class<?> type = object.getClass();
        ModelInfo info = ModelInfo.of(type);
        if (info.primaryKey != null) {
            Object key = normalizeKey(info.primaryKeyOf(object));
            Map<Object, Object> index = keys.computeIfAbsent(type, t -> new HashMap<>());
            if (index.containsKey(key)) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key
                        + " ." + " (" + type.getSimpleName() + ")");
            }
            index.put(key, object);
        }
        tables.computeIfAbsent(type, t -> new ArrayList<>()).add(object);
        for (Map.Entry<Field, String> backlink : info.backlinks.entrySet()) {
            ModelInfo.write(backlink.getKey(), object, backlinks(object, backlink.getKey(), backlink.getValue()));
        }
        if (object instanceof RealmObject) {
            ((RealmObject) object).store = this;
            ((RealmObject) object).deleted = false;
        }
        version++;
    }

    /** The live objects of the field's element class whose link (or list) field holds the owner. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private RealmResults<Object> backlinks(final Object owner, Field field, final String linkField) {
        java.lang.reflect.Type type = field.getGenericType();
        if (!(type instanceof java.lang.reflect.ParameterizedType)) {
            throw new IllegalStateException("@LinkingObjects field " + field.getName() + " needs its element class");
        }
        Class source = (Class) ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
        RealmQuery<Object> query = new RealmQuery<>(null, this, source, null);
        query.add(row -> {
            Object value = ModelInfo.of(row.getClass()).get(row, linkField);
            if (value == owner) return true;
            if (value instanceof RealmList) {
                for (Object item : (RealmList<?>) value) if (item == owner) return true;
            }
            return false;
        });
        return new RealmResults<>(query, true);
    }

    /**
     * Removes one object and every link to it: link fields that point at it are cleared and lists
     * drop it.
     */
    synchronized void remove(Object object) {
        Class<?> type = object.getClass();
        ArrayList<Object> table = tables.get(type);
        if (table == null || !removeSame(table, object)) return;
        ModelInfo info = ModelInfo.of(type);
        if (info.primaryKey != null) {
            Map<Object, Object> index = keys.get(type);
            if (index != null) index.remove(normalizeKey(info.primaryKeyOf(object)));
        }
        if (object instanceof RealmObject) ((RealmObject) object).deleted = true;
        for (Map.Entry<Class<?>, ArrayList<Object>> entry : tables.entrySet()) {
            ModelInfo other = ModelInfo.of(entry.getKey());
            for (Field field : other.fields.values()) {
                boolean link = field.getType().isAssignableFrom(type);
                boolean list = RealmList.class.isAssignableFrom(field.getType());
                if (!link && !list) continue;
                for (Object row : entry.getValue()) {
                    Object value = ModelInfo.read(field, row);
                    if (link && value == object) {
                        ModelInfo.write(field, row, null);
                    } else if (list && value != null) {
                        ((RealmList<?>) value).removeSame(object);
                    }
                }
            }
        }
        version++;
    }

    static boolean removeSame(List<?> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    synchronized void clear(Class<?> type) {
        for (Object row : rows(type)) remove(row);
    }

    synchronized void clearAll() {
        for (Class<?> type : new ArrayList<>(tables.keySet())) clear(type);
    }

    /**
     * Stores a copy of an unmanaged object and of the objects that it links, and returns the
     * managed copy. With update, an object whose primary key is stored already gets the new values
     * and is returned; without it, that throws.
     */
    @SuppressWarnings("unchecked")
    <E> E copy(E object, boolean update, IdentityHashMap<Object, Object> done) {
        if (object == null) return null;
        if (isManagedBy(object, this)) return object;
        if (object instanceof RealmObject && ((RealmObject) object).store != null) {
            if (((RealmObject) object).deleted) {
                throw new IllegalArgumentException("Only valid managed objects can be copied.");
            }
            throw new IllegalArgumentException("Objects which belong to another Realm instance cannot be copied into this Realm.");
        }
        Object copied = done.get(object);
        if (copied != null) return (E) copied;
        ModelInfo info = ModelInfo.of(object.getClass());
        Object target = null;
        if (info.primaryKey != null) {
            Object key = info.primaryKeyOf(object);
            target = findByKey(object.getClass(), key);
            if (target != null && !update) {
                throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key + " .");
            }
        }
        boolean created = target == null;
        if (created) target = info.newInstance();
        done.put(object, target);
        for (Field field : info.fields.values()) {
            Object value = ModelInfo.read(field, object);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = managedList(field, target, created);
                List<Object> items = new ArrayList<>();
                if (value != null) {
                    for (Object item : (List<?>) value) {
                        items.add(item instanceof RealmModel ? copy(item, update, done) : item);
                    }
                }
                list.setItems(items);
            } else if (value instanceof RealmModel) {
                ModelInfo.write(field, target, copy(value, update, done));
            } else {
                ModelInfo.write(field, target, value);
            }
        }
        if (created) {
            add(target);
        } else {
            synchronized (this) {
                version++;
            }
        }
        return (E) target;
    }

    /** The managed list in a list field of a stored object, made when the object has none yet. */
    @SuppressWarnings("unchecked")
    RealmList<Object> managedList(Field field, Object owner, boolean fresh) {
        Object value = ModelInfo.read(field, owner);
        RealmList<Object> list;
        if (!fresh && value instanceof RealmList && ((RealmList<?>) value).store == this) {
            list = (RealmList<Object>) value;
        } else {
            list = new RealmList<>();
            list.store = this;
            java.lang.reflect.Type type = field.getGenericType();
            if (type instanceof java.lang.reflect.ParameterizedType) {
                java.lang.reflect.Type item = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
                if (item instanceof Class) list.elementType = (Class<?>) item;
            }
            ModelInfo.write(field, owner, list);
        }
        return list;
    }

    /** Makes a new stored object; its list fields get managed empty lists. */
    Object create(Class<?> type, Object primaryKey, boolean withKey) {
        ModelInfo info = ModelInfo.of(type);
        Object object = info.newInstance();
        if (withKey) {
            if (info.primaryKey == null) {
                throw new IllegalStateException(type.getSimpleName() + " does not have a primary key.");
            }
            ModelInfo.write(info.primaryKey, object, primaryKey);
        }
        for (Field field : info.fields.values()) {
            if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = managedList(field, object, true);
                list.setItems(new ArrayList<>());
            }
        }
        add(object);
        return object;
    }

    /** A deep unmanaged copy, down to maxDepth links (0 copies the object alone). */
    @SuppressWarnings("unchecked")
    static <E> E detach(E object, int maxDepth, IdentityHashMap<Object, Object> done) {
        if (object == null) return null;
        Object copied = done.get(object);
        if (copied != null) return (E) copied;
        ModelInfo info = ModelInfo.of(object.getClass());
        Object target = info.newInstance();
        done.put(object, target);
        for (Field field : info.fields.values()) {
            Object value = ModelInfo.read(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                if (maxDepth > 0 || !((RealmList<?>) value).isModelList()) {
                    for (Object item : (List<?>) value) {
                        list.add(item instanceof RealmModel ? detach(item, maxDepth - 1, done) : item);
                    }
                }
                value = list;
            } else if (value instanceof RealmModel) {
                value = maxDepth > 0 ? detach(value, maxDepth - 1, done) : null;
            }
            ModelInfo.write(field, target, value);
        }
        return (E) target;
    }

    // ---- transactions ----

    synchronized void saveForRollback() {
        savedTables = new LinkedHashMap<>();
        savedValues = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, ArrayList<Object>> entry : tables.entrySet()) {
            savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            ModelInfo info = ModelInfo.of(entry.getKey());
            for (Object row : entry.getValue()) savedValues.put(row, info.valuesOf(row));
        }
    }

    synchronized void rollback() {
        if (savedTables == null) return;
        for (Map.Entry<Class<?>, ArrayList<Object>> entry : tables.entrySet()) {
            for (Object row : entry.getValue()) {
                if (!savedValues.containsKey(row) && row instanceof RealmObject) ((RealmObject) row).deleted = true;
            }
        }
        tables.clear();
        keys.clear();
        for (Map.Entry<Class<?>, ArrayList<Object>> entry : savedTables.entrySet()) {
            ModelInfo info = ModelInfo.of(entry.getKey());
            tables.put(entry.getKey(), entry.getValue());
            for (Object row : entry.getValue()) {
                info.restore(row, savedValues.get(row));
                if (row instanceof RealmObject) ((RealmObject) row).deleted = false;
                if (info.primaryKey != null) {
                    keys.computeIfAbsent(entry.getKey(), t -> new HashMap<>())
                            .put(normalizeKey(info.primaryKeyOf(row)), row);
                }
            }
        }
        dropSaved();
        version++;
    }

    synchronized void dropSaved() {
        savedTables = null;
        savedValues = null;
    }

    synchronized void committed() {
        dropSaved();
        version++;
    }

    /** Asks each open realm with listeners, on its own thread, to move to the new data and notify. */
    void notifyRealms() {
        for (Realm realm : realms) realm.postChanges();
    }
}
