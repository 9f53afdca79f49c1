package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * Whether a string condition tells upper and lower case apart.
 */
public enum Case {
    SENSITIVE(true),
    INSENSITIVE(false);

    private final boolean sensitive;

    Case(boolean sensitive) {
        this.sensitive = sensitive;
    }

    public boolean getValue() {
        return sensitive;
    }
}
