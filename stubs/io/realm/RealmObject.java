package io.realm;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * Base of the stored models. An object is managed once the store keeps it (copyToRealm,
 * createObject, ...), and stops being valid when it is deleted.
 */
public abstract class RealmObject implements RealmModel {

    transient RealmStore store;
    transient boolean deleted;

    public static boolean isManaged(RealmModel object) {
        return object instanceof RealmObject && ((RealmObject) object).store != null;
    }

    public static boolean isValid(RealmModel object) {
        if (!(object instanceof RealmObject)) return object != null;
        RealmObject realmObject = (RealmObject) object;
        return realmObject.store == null || !realmObject.deleted && Realm.openOnThisThread(realmObject.store) != null;
    }

    public static boolean isLoaded(RealmModel object) {
        return true;
    }

    public static void deleteFromRealm(RealmModel object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        RealmObject realmObject = (RealmObject) object;
        if (realmObject.deleted) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        Realm realm = Realm.openOnThisThread(realmObject.store);
        if (realm == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        realm.checkInTransaction();
        realmObject.store.remove(object);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmObjectChangeListener<E> listener) {
        Realm.observerOf(object).addObjectListener(object, listener);
    }

    public static <E extends RealmModel> void addChangeListener(E object, RealmChangeListener<E> listener) {
        Realm.observerOf(object).addObjectListener(object, listener);
    }

    public static <E extends RealmModel> void removeChangeListener(E object, Object listener) {
        Realm realm = object instanceof RealmObject ? Realm.openOnThisThread(((RealmObject) object).store) : null;
        if (realm != null) realm.removeCollectionListener(object, listener);
    }

    public static <E extends RealmModel> void removeAllChangeListeners(E object) {
        removeChangeListener(object, null);
    }

    public final boolean isManaged() {
        return isManaged(this);
    }

    public final boolean isValid() {
        return isValid(this);
    }

    public final boolean isLoaded() {
        return true;
    }

    public final boolean load() {
        return true;
    }

    public final void deleteFromRealm() {
        deleteFromRealm(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        Realm.observerOf(this).addObjectListener(this, listener);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        Realm.observerOf(this).addObjectListener(this, listener);
    }

    public final void removeChangeListener(RealmObjectChangeListener listener) {
        removeChangeListener(this, listener);
    }

    public final void removeChangeListener(RealmChangeListener listener) {
        removeChangeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        removeAllChangeListeners(this);
    }

    /** The open realm of this thread that keeps this object; null for an unmanaged object. */
    public Realm getRealm() {
        if (store == null) return null;
        Realm realm = Realm.openOnThisThread(store);
        if (realm == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return realm;
    }
}
