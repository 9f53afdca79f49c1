package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * What changed in one object between two notifications.
 */
public interface ObjectChangeSet {
    String[] getChangedFields();

    boolean isFieldChanged(String fieldName);

    boolean isDeleted();
}
