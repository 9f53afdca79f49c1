package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * The rows of a collection at one moment; later changes do not show in it.
 */
public class OrderedRealmCollectionSnapshot<E> extends AbstractList<E> {

    private final List<E> rows;

    OrderedRealmCollectionSnapshot(List<E> rows) {
        this.rows = new ArrayList<>(rows);
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
