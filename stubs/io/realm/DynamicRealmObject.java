package io.realm;

import java.util.Date;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * One object seen through field names in a migration; see DynamicRealm.
 */
public abstract class DynamicRealmObject extends RealmObject {

    DynamicRealmObject() {
    }

    public abstract DynamicRealm getDynamicRealm();

    public abstract boolean isNull(String fieldName);

    public abstract String getString(String fieldName);

    public abstract int getInt(String fieldName);

    public abstract long getLong(String fieldName);

    public abstract boolean getBoolean(String fieldName);

    public abstract Date getDate(String fieldName);

    public abstract DynamicRealmObject getObject(String fieldName);

    public abstract RealmList<DynamicRealmObject> getList(String fieldName);

    public abstract void set(String fieldName, Object value);

    public abstract void setString(String fieldName, String value);

    public abstract void setInt(String fieldName, int value);

    public abstract void setLong(String fieldName, long value);

    public abstract void setBoolean(String fieldName, boolean value);

    public abstract void setObject(String fieldName, DynamicRealmObject value);
}
