package io.realm.internal;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * Realm's transform makes managed objects implement this; the in-memory store keeps the model
 * classes themselves, so no class implements it here.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
