package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * A list field of a model. Unmanaged it is a plain list; the list of a stored object is managed:
 * it changes only in a transaction, and an unmanaged object added to it is stored (updated by
 * primary key when it has one).
 */
public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final ArrayList<E> items = new ArrayList<>();
    transient RealmStore store;
    transient Class<?> elementType;

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) throw new IllegalArgumentException("The objects argument cannot be null");
        items.addAll(Arrays.asList(objects));
    }

    private Realm realm() {
        Realm realm = Realm.openOnThisThread(store);
        if (realm == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return realm;
    }

    private Realm writableRealm() {
        Realm realm = realm();
        realm.checkInTransaction();
        return realm;
    }

    @SuppressWarnings("unchecked")
    private E stored(E object) {
        if (store == null || !(object instanceof RealmModel)) return object;
        return store.copy(object, ModelInfo.of(object.getClass()).primaryKey != null, new IdentityHashMap<>());
    }

    /** Puts back the items without the checks; used by the store when it copies or rolls back. */
    @SuppressWarnings("unchecked")
    void setItems(List<?> objects) {
        items.clear();
        items.addAll((List<E>) objects);
    }

    boolean removeSame(Object object) {
        return RealmStore.removeSame(items, object);
    }

    boolean isModelList() {
        return elementType != null ? RealmModel.class.isAssignableFrom(elementType)
                : !items.isEmpty() && items.get(0) instanceof RealmModel;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public E set(int location, E object) {
        if (store != null) writableRealm();
        return items.set(location, stored(object));
    }

    @Override
    public void add(int location, E object) {
        if (store != null) writableRealm();
        items.add(location, stored(object));
        modCount++;
    }

    @Override
    public E remove(int location) {
        if (store != null) writableRealm();
        modCount++;
        return items.remove(location);
    }

    public void move(int oldPos, int newPos) {
        if (store != null) writableRealm();
        items.add(newPos, items.remove(oldPos));
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public boolean isValid() {
        return store == null || Realm.openOnThisThread(store) != null;
    }

    @Override
    public boolean isLoaded() {
        return true;
    }

    @Override
    public boolean load() {
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return new RealmQuery<>(realm(), (Class<E>) elementType, () -> new ArrayList<>(items));
    }

    @Override
    public E first() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return items.get(0);
    }

    @Override
    public E first(E defaultValue) {
        return items.isEmpty() ? defaultValue : items.get(0);
    }

    @Override
    public E last() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("The list is empty.");
        return items.get(items.size() - 1);
    }

    @Override
    public E last(E defaultValue) {
        return items.isEmpty() ? defaultValue : items.get(items.size() - 1);
    }

    @Override
    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    @Override
    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        writableRealm();
        List<E> current = new ArrayList<>(items);
        for (E object : current) store.remove(object);
        items.clear();
        return !current.isEmpty();
    }

    @Override
    public void deleteFromRealm(int location) {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        writableRealm();
        store.remove(items.remove(location));
    }

    @Override
    public boolean deleteFirstFromRealm() {
        if (items.isEmpty()) return false;
        deleteFromRealm(0);
        return true;
    }

    @Override
    public boolean deleteLastFromRealm() {
        if (items.isEmpty()) return false;
        deleteFromRealm(items.size() - 1);
        return true;
    }

    @Override
    public OrderedRealmCollectionSnapshot<E> createSnapshot() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        return new OrderedRealmCollectionSnapshot<>(items);
    }

    public void addChangeListener(RealmChangeListener<RealmList<E>> listener) {
        realm().addCollectionListener(this, listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        realm().addCollectionListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmList<E>> listener) {
        realm().removeCollectionListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        realm().removeCollectionListener(this, listener);
    }

    public void removeAllChangeListeners() {
        Realm realm = Realm.openOnThisThread(store);
        if (realm != null) realm.removeCollectionListener(this, null);
    }
}
