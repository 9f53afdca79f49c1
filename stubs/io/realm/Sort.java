package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * Order of a sorted query.
 */
public enum Sort {
    ASCENDING(true),
    DESCENDING(false);

    private final boolean ascending;

    Sort(boolean ascending) {
        this.ascending = ascending;
    }

    public boolean getValue() {
        return ascending;
    }
}
