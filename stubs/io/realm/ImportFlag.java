package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * Flags for copyToRealmOrUpdate and insertOrUpdate. The in-memory store writes the same values either way.
 */
public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
