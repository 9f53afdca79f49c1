package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * The live result of a query: it runs the query again whenever its realm has moved to newer data
 * (after a commit, a notification or refresh). Iterators walk a snapshot, so deleting while
 * iterating is safe.
 */
public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    final RealmQuery<E> query;
    private List<E> rows = Collections.emptyList();
    private long evaluatedVersion = -1;
    private boolean loaded;
    /** Set on a frozen result: the rows it had when frozen. */
    private List<E> frozenRows;

    RealmResults(RealmQuery<E> query, boolean load) {
        this.query = query;
        if (load) load();
    }

    private Realm realm() {
        return query.realm();
    }

    /** The current rows, after running the query again when the realm has moved on. */
    List<E> rows() {
        if (frozenRows != null) return frozenRows;
        if (!loaded) return Collections.emptyList();
        long version = realm().currentVersion();
        if (version != evaluatedVersion) {
            rows = query.run();
            evaluatedVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        realm().checkOpen();
        return rows().get(location);
    }

    @Override
    public int size() {
        if (Realm.openOnThisThread(query.store) == null) return 0;
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        realm().checkOpen();
        return new ArrayList<>(rows()).iterator();
    }

    /** The realm instance that made this result. */
    public Realm getRealm() {
        Realm realm = realm();
        realm.checkOpen();
        return realm;
    }

    /** Sets one field on every row, in the open transaction. */
    public void setInt(String fieldName, int value) {
        realm().checkInTransaction();
        for (E row : new ArrayList<>(rows())) ModelInfo.of(row.getClass()).set(row, fieldName, value);
    }

    public void setString(String fieldName, String value) {
        realm().checkInTransaction();
        for (E row : new ArrayList<>(rows())) ModelInfo.of(row.getClass()).set(row, fieldName, value);
    }

    public void setBoolean(String fieldName, boolean value) {
        realm().checkInTransaction();
        for (E row : new ArrayList<>(rows())) ModelInfo.of(row.getClass()).set(row, fieldName, value);
    }

    /** A result that keeps the rows it has now, whatever is written later. */
    public RealmResults<E> freeze() {
        realm().checkOpen();
        RealmResults<E> frozen = new RealmResults<>(query, false);
        frozen.frozenRows = new ArrayList<>(rows());
        return frozen;
    }

    public boolean isFrozen() {
        return frozenRows != null;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean load() {
        if (!loaded) {
            loaded = true;
            evaluatedVersion = -1;
        }
        return true;
    }

    @Override
    public boolean isValid() {
        return Realm.openOnThisThread(query.store) != null;
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public RealmQuery<E> where() {
        realm().checkOpen();
        return new RealmQuery<>(realm(), query.clazz, this::rows);
    }

    @Override
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return current.get(0);
    }

    @Override
    public E first(E defaultValue) {
        List<E> current = rows();
        return current.isEmpty() ? defaultValue : current.get(0);
    }

    @Override
    public E last() {
        List<E> current = rows();
        if (current.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return current.get(current.size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        List<E> current = rows();
        return current.isEmpty() ? defaultValue : current.get(current.size() - 1);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        realm().checkOpen();
        return new RealmResults<>(query.resorted(fieldNames, sortOrders), true);
    }

    @Override
    public boolean deleteAllFromRealm() {
        realm().checkInTransaction();
        List<E> current = new ArrayList<>(rows());
        for (E row : current) realm().store.remove(row);
        return !current.isEmpty();
    }

    @Override
    public void deleteFromRealm(int location) {
        realm().checkInTransaction();
        realm().store.remove(rows().get(location));
    }

    @Override
    public boolean deleteFirstFromRealm() {
        realm().checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) return false;
        realm().store.remove(current.get(0));
        return true;
    }

    @Override
    public boolean deleteLastFromRealm() {
        realm().checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) return false;
        realm().store.remove(current.get(current.size() - 1));
        return true;
    }

    @Override
    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        return new OrderedRealmCollectionSnapshot<>(rows());
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm().addCollectionListener(this, listener);
    }

    // Takes a listener of any results (such as one written for RealmResults<?>), as the library's
    // raw-typed Java callers could pass one.
    public void addChangeListener(OrderedRealmCollectionChangeListener<? super RealmResults<E>> listener) {
        realm().addCollectionListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm().removeCollectionListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<? super RealmResults<E>> listener) {
        realm().removeCollectionListener(this, listener);
    }

    public void removeAllChangeListeners() {
        Realm realm = Realm.openOnThisThread(query.store);
        if (realm != null) realm.removeCollectionListener(this, null);
    }
}
