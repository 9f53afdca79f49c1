package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * The stored fields of a model class, read by reflection: every instance field up to RealmObject
 * but the static, transient and @Ignore ones, and the @PrimaryKey field.
 */
final class ModelInfo {

    private static final Map<Class<?>, ModelInfo> CACHE = new ConcurrentHashMap<>();

    final Class<?> type;
    final Map<String, Field> fields = new LinkedHashMap<>();
    final Field primaryKey;
    /** @LinkingObjects fields: the objects of another class whose link field points here. */
    final Map<Field, String> backlinks = new LinkedHashMap<>();
    /** Field names by their @RealmField name, which queries may use too. */
    private final Map<String, Field> aliases = new LinkedHashMap<>();
    private final Constructor<?> constructor;

    private ModelInfo(Class<?> type) {
        this.type = type;
        Field key = null;
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.isAnnotationPresent(Ignore.class) || fields.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                if (field.isAnnotationPresent(LinkingObjects.class)) {
                    backlinks.put(field, field.getAnnotation(LinkingObjects.class).value());
                    continue;
                }
                fields.put(field.getName(), field);
                RealmField realmField = field.getAnnotation(RealmField.class);
                if (realmField != null) {
                    aliases.put(realmField.name().isEmpty() ? realmField.value() : realmField.name(), field);
                }
                if (field.isAnnotationPresent(PrimaryKey.class)) key = field;
            }
        }
        primaryKey = key;
        try {
            constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(type.getName() + " has no constructor without arguments", e);
        }
    }

    static ModelInfo of(Class<?> type) {
        return CACHE.computeIfAbsent(type, ModelInfo::new);
    }

    Object newInstance() {
        try {
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    Field field(String name) {
        Field field = fields.get(name);
        if (field == null) field = aliases.get(name);
        if (field == null) {
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + type.getSimpleName() + "'.");
        }
        return field;
    }

    Object get(Object object, String name) {
        return read(field(name), object);
    }

    void set(Object object, String name, Object value) {
        write(field(name), object, value);
    }

    Object primaryKeyOf(Object object) {
        return primaryKey == null ? null : read(primaryKey, object);
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Field field, Object object, Object value) {
        try {
            if (value instanceof Number && field.getType() != value.getClass()) {
                value = convertNumber((Number) value, field.getType());
            }
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object convertNumber(Number n, Class<?> type) {
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == short.class || type == Short.class) return n.shortValue();
        if (type == byte.class || type == Byte.class) return n.byteValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        return n;
    }

    /** The values of all stored fields, for telling later whether the object changed. */
    Object[] valuesOf(Object object) {
        Object[] values = new Object[fields.size()];
        int i = 0;
        for (Field field : fields.values()) {
            Object value = read(field, object);
            if (value instanceof List) value = Arrays.asList(((List<?>) value).toArray());
            values[i++] = value;
        }
        return values;
    }

    void restore(Object object, Object[] values) {
        int i = 0;
        for (Field field : fields.values()) {
            Object value = values[i++];
            Object current = read(field, object);
            if (current instanceof RealmList && value instanceof List) {
                ((RealmList<?>) current).setItems((List<?>) value);
            } else {
                write(field, object, value);
            }
        }
    }

    List<String> fieldNames() {
        return Collections.unmodifiableList(Arrays.asList(fields.keySet().toArray(new String[0])));
    }
}
