package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * The string-keyed view that a migration works on. The in-memory store starts every store at the
 * schema version of its configuration, so it has no older file to migrate; these members exist
 * for the app's migration code and refuse to run.
 */
public class DynamicRealm {

    DynamicRealm(Realm realm) {
    }

    static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("The in-memory Realm stand-in keeps no older schema to migrate");
    }

    public RealmSchema getSchema() {
        throw unsupported();
    }

    public RealmQuery<DynamicRealmObject> where(String className) {
        throw unsupported();
    }

    public DynamicRealmObject createObject(String className) {
        throw unsupported();
    }

    public DynamicRealmObject createObject(String className, Object primaryKeyValue) {
        throw unsupported();
    }
}
