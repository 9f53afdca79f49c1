package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * The classes of a schema in a migration; see DynamicRealm.
 */
public abstract class RealmSchema {

    RealmSchema() {
    }

    public abstract RealmObjectSchema get(String className);

    public abstract RealmObjectSchema create(String className);

    public abstract void remove(String className);

    public abstract RealmObjectSchema rename(String oldClassName, String newClassName);
}
