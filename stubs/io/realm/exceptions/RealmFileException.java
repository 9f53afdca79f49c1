package io.realm.exceptions;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * A failure to open a realm file; the in-memory store opens none, so it never throws this.
 */
public class RealmFileException extends RuntimeException {
    public enum Kind {
        ACCESS_ERROR,
        PERMISSION_DENIED,
        EXISTS,
        NOT_FOUND,
        INCOMPATIBLE_LOCK_FILE,
        FORMAT_UPGRADE_REQUIRED
    }

    private final Kind kind;

    public RealmFileException(Kind kind, String message) {
        super(message);
        this.kind = kind;
    }

    public Kind getKind() {
        return kind;
    }
}
