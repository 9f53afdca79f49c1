package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.realm.exceptions.RealmFileException;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the Realm Java runtime (io.realm), whose real library needs Android native code and a
 * Gradle bytecode transform that do not run here. Written from this app's calls only.
 * One thread's handle on the in-memory store of a configuration. getInstance hands each thread
 * one counted instance per configuration, as Realm does; close gives it back. Writes happen in a
 * transaction; after a commit, each instance with listeners is told on its own looper.
 */
public class Realm implements Closeable {

    private static final String TAG = "Realm";
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });
    private static Context applicationContext;

    final RealmStore store;
    private final RealmConfiguration configuration;
    private final Thread thread = Thread.currentThread();
    private final Handler handler;
    private int references = 1;
    private boolean closed;
    private boolean inTransaction;
    private boolean pending;
    /** The store version that this instance shows; it moves on notifications, refresh and writes. */
    long seenVersion;

    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    private final List<Observer> observers = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private Realm(RealmStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
        this.seenVersion = store.version;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        if (applicationContext == null) {
            Context app = context.getApplicationContext();
            applicationContext = app != null ? app : context;
        }
    }

    static synchronized Context applicationContext() {
        return applicationContext;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(configuration.getPath());
        if (realm != null) {
            realm.references++;
            return realm;
        }
        RealmStore store;
        boolean created = false;
        synchronized (RealmStore.class) {
            store = RealmStore.find(configuration.getPath());
            if (store == null) {
                store = RealmStore.create(configuration.getPath(), configuration.getSchemaVersion());
                created = true;
            }
        }
        if (store.schemaVersion > configuration.getSchemaVersion()) {
            throw new IllegalArgumentException("Provided schema version " + configuration.getSchemaVersion()
                    + " is less than last set version " + store.schemaVersion + ".");
        }
        realm = new Realm(store, configuration);
        open.put(configuration.getPath(), realm);
        store.realms.add(realm);
        if (created && configuration.getInitialDataTransaction() != null) {
            realm.executeTransaction(configuration.getInitialDataTransaction());
        } else if (store.schemaVersion < configuration.getSchemaVersion()) {
            realm.migrate();
        }
        return realm;
    }

    private void migrate() {
        RealmMigration migration = configuration.getMigration();
        if (migration == null) {
            close();
            throw new IllegalStateException("Migration is required for " + store.path + " but no migration was set.");
        }
        beginTransaction();
        migration.migrate(new DynamicRealm(this), store.schemaVersion, configuration.getSchemaVersion());
        store.schemaVersion = configuration.getSchemaVersion();
        commitTransaction();
    }

    public static boolean deleteRealm(RealmConfiguration configuration) {
        return RealmStore.delete(configuration.getPath());
    }

    /** The open instance of this thread on a store, or null. */
    static Realm openOnThisThread(RealmStore store) {
        if (store == null) return null;
        for (Realm realm : OPEN.get().values()) {
            if (realm.store == store) return realm;
        }
        return null;
    }

    static Realm observerOf(RealmModel object) {
        if (!RealmObject.isManaged(object)) {
            throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
        }
        Realm realm = openOnThisThread(((RealmObject) object).store);
        if (realm == null) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        return realm;
    }

    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    /** The version that this instance's live results show. */
    long currentVersion() {
        return inTransaction ? store.version : seenVersion;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Writes a copy of this realm's objects to a new file. The in-memory store has no realm file
     * format, so the copy is text: a line per class with its object count, then a line per object
     * with its stored fields (a linked object as its class and primary key, a list as its size).
     * The destination must not exist yet.
     */
    public void writeCopyTo(File destination) {
        if (destination == null) throw new IllegalArgumentException("The destination argument cannot be null");
        checkOpen();
        if (destination.exists()) {
            throw new RealmFileException(RealmFileException.Kind.EXISTS, "File already exists: " + destination.getAbsolutePath());
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(destination), StandardCharsets.UTF_8)) {
            for (Class<?> type : store.types()) {
                List<Object> rows = store.rows(type);
                out.write(type.getSimpleName() + " (" + rows.size() + ")\n");
                ModelInfo info = ModelInfo.of(type);
                for (Object row : rows) {
                    StringBuilder line = new StringBuilder(" ");
                    for (Map.Entry<String, Field> field : info.fields.entrySet()) {
                        Object value = ModelInfo.read(field.getValue(), row);
                        if (value instanceof RealmModel) {
                            value = value.getClass().getSimpleName() + "#" + ModelInfo.of(value.getClass()).primaryKeyOf(value);
                        } else if (value instanceof List) {
                            value = "[" + ((List<?>) value).size() + "]";
                        }
                        line.append(' ').append(field.getKey()).append('=').append(value);
                    }
                    out.write(line.append('\n').toString());
                }
            }
        } catch (IOException e) {
            throw new RealmFileException(RealmFileException.Kind.ACCESS_ERROR, e.getMessage());
        }
    }

    public boolean isEmpty() {
        checkOpen();
        return store.isEmpty();
    }

    public boolean isInTransaction() {
        return !closed && inTransaction;
    }

    @Override
    public void close() {
        if (closed) return;
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm instance can only be closed on the thread it was created.");
        }
        if (--references > 0) return;
        if (inTransaction) cancelTransaction();
        closed = true;
        OPEN.get().remove(configuration.getPath());
        store.realms.remove(this);
        listeners.clear();
        observers.clear();
    }

    public void refresh() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        deliverChanges();
    }

    // ---- transactions ----

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction in " + getPath());
        store.writeLock.lock();
        inTransaction = true;
        store.saveForRollback();
        seenVersion = store.version;
    }

    public void commitTransaction() {
        checkInTransaction();
        store.committed();
        inTransaction = false;
        seenVersion = store.version;
        store.writeLock.unlock();
        store.notifyRealms();
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.rollback();
        inTransaction = false;
        seenVersion = store.version;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction) {
        return executeTransactionAsync(transaction, null, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        return executeTransactionAsync(transaction, onSuccess, null);
    }

    public RealmAsyncTask executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        return executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Runs the transaction on a background thread with its own instance; the callbacks come back
     * on this thread's looper.
     */
    public RealmAsyncTask executeTransactionAsync(final Transaction transaction, final Transaction.OnSuccess onSuccess,
                                                  final Transaction.OnError onError) {
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        if ((onSuccess != null || onError != null) && handler == null) {
            throw new IllegalStateException("Your Realm is opened from a thread without a Looper. Async transaction callbacks must be invoked on a Looper thread.");
        }
        final RealmConfiguration config = configuration;
        final boolean[] cancelled = {false};
        final Future<?> future = ASYNC.submit(() -> {
            Throwable error = null;
            Realm background = Realm.getInstance(config);
            try {
                background.beginTransaction();
                transaction.execute(background);
                if (cancelled[0]) {
                    background.cancelTransaction();
                    return;
                }
                background.commitTransaction();
            } catch (Throwable e) {
                if (background.isInTransaction()) background.cancelTransaction();
                error = e;
            } finally {
                background.close();
            }
            final Throwable failure = error;
            if (failure != null && onError == null) Log.e(TAG, "Async transaction failed", failure);
            if (handler == null) return;
            handler.post(() -> {
                if (failure != null) {
                    if (onError != null) onError.onError(failure);
                } else if (onSuccess != null) {
                    onSuccess.onSuccess();
                }
            });
        });
        return new RealmAsyncTask() {
            @Override
            public void cancel() {
                cancelled[0] = true;
                future.cancel(false);
            }

            @Override
            public boolean isCancelled() {
                return cancelled[0];
            }
        };
    }

    // ---- reading ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz, null);
    }

    // ---- writing ----

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkInTransaction();
        return clazz.cast(store.create(clazz, null, false));
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        return clazz.cast(store.create(clazz, primaryKeyValue, true));
    }

    public <E extends RealmModel> E copyToRealm(E object, ImportFlag... flags) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        return store.copy(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects, ImportFlag... flags) {
        checkInTransaction();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            copies.add(store.copy(object, false, done));
        }
        return copies;
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        checkHasPrimaryKey(object.getClass());
        return store.copy(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        checkInTransaction();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            checkHasPrimaryKey(object.getClass());
            copies.add(store.copy(object, true, done));
        }
        return copies;
    }

    public void insert(RealmModel object) {
        copyToRealm(object);
    }

    public void insert(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) copyToRealm(object);
    }

    public void insertOrUpdate(RealmModel object) {
        checkInTransaction();
        if (object == null) throw new IllegalArgumentException("Null object cannot be inserted into Realm.");
        store.copy(object, ModelInfo.of(object.getClass()).primaryKey != null, new IdentityHashMap<>());
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) insertOrUpdate(object);
    }

    private static void checkHasPrimaryKey(Class<?> clazz) {
        if (ModelInfo.of(clazz).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz);
        }
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyFromRealm(object, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> E copyFromRealm(E object, int maxDepth) {
        checkOpen();
        if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return RealmStore.detach(object, maxDepth, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        return copyFromRealm(objects, Integer.MAX_VALUE);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects, int maxDepth) {
        checkOpen();
        List<E> copies = new ArrayList<>();
        IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            if (!RealmObject.isManaged(object) || !RealmObject.isValid(object)) {
                throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
            }
            copies.add(RealmStore.detach(object, maxDepth, done));
        }
        return copies;
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.clear(clazz);
    }

    public void deleteAll() {
        checkInTransaction();
        store.clearAll();
    }

    // ---- listeners ----

    private void checkLooper() {
        checkOpen();
        if (handler == null) throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        checkLooper();
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    /** A watched collection or object, with what its listeners saw last. */
    private static final class Observer {
        final Object target;
        final List<Object> listeners = new ArrayList<>();
        List<Object> rows;
        List<Object[]> values;
        boolean deleted;

        Observer(Object target) {
            this.target = target;
        }
    }

    private Observer observer(Object target, boolean create) {
        for (Observer observer : observers) {
            if (observer.target == target) return observer;
        }
        if (!create) return null;
        Observer observer = new Observer(target);
        observers.add(observer);
        return observer;
    }

    void addCollectionListener(OrderedRealmCollection<?> collection, Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        checkLooper();
        Observer observer = observer(collection, true);
        if (observer.rows == null) {
            observer.rows = rowsOf(collection);
            observer.values = ChangeSets.fingerprints(observer.rows);
        }
        if (!observer.listeners.contains(listener)) observer.listeners.add(listener);
    }

    void addObjectListener(RealmModel object, Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        checkLooper();
        Observer observer = observer(object, true);
        if (observer.values == null) observer.values = ChangeSets.fingerprints(java.util.Collections.singletonList(object));
        if (!observer.listeners.contains(listener)) observer.listeners.add(listener);
    }

    /** Removes one listener of a collection or object, or all of them when listener is null. */
    void removeCollectionListener(Object target, Object listener) {
        Observer observer = observer(target, false);
        if (observer == null) return;
        if (listener == null) observer.listeners.clear(); else observer.listeners.remove(listener);
        if (observer.listeners.isEmpty()) observers.remove(observer);
    }

    private static List<Object> rowsOf(OrderedRealmCollection<?> collection) {
        return collection instanceof RealmResults ? new ArrayList<>(((RealmResults<?>) collection).rows()) : new ArrayList<>(collection);
    }

    /** Called on the committing thread: this instance catches up on its own looper. */
    void postChanges() {
        synchronized (this) {
            if (handler == null || pending) return;
            pending = true;
        }
        handler.post(this::deliverChanges);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliverChanges() {
        synchronized (this) {
            pending = false;
        }
        if (closed || inTransaction) return;
        boolean moved = seenVersion != store.version;
        seenVersion = store.version;
        if (moved) {
            for (RealmChangeListener<Realm> listener : new ArrayList<>(listeners)) listener.onChange(this);
        }
        for (Observer observer : new ArrayList<>(observers)) {
            if (closed) return;
            if (observer.target instanceof OrderedRealmCollection) {
                OrderedRealmCollection<?> collection = (OrderedRealmCollection<?>) observer.target;
                if (collection instanceof RealmResults && !((RealmResults<?>) collection).isLoaded()) continue;
                List<Object> rows = rowsOf(collection);
                List<Object[]> values = ChangeSets.fingerprints(rows);
                ChangeSets.CollectionChanges changes = ChangeSets.diff(observer.rows, observer.values, rows, values);
                observer.rows = rows;
                observer.values = values;
                if (changes.isEmpty()) continue;
                for (Object listener : new ArrayList<>(observer.listeners)) {
                    if (listener instanceof OrderedRealmCollectionChangeListener) {
                        ((OrderedRealmCollectionChangeListener) listener).onChange(collection, changes);
                    } else {
                        ((RealmChangeListener) listener).onChange(collection);
                    }
                }
            } else {
                RealmModel object = (RealmModel) observer.target;
                if (observer.deleted) continue;
                ChangeSets.ObjectChanges changes;
                if (!RealmObject.isValid(object)) {
                    observer.deleted = true;
                    changes = new ChangeSets.ObjectChanges(new String[0], true);
                } else {
                    Object[] before = observer.values.get(0);
                    Object[] after = ChangeSets.fingerprint(object);
                    String[] fields = ChangeSets.changedFields(object, before, after);
                    if (fields.length == 0) continue;
                    observer.values = java.util.Collections.singletonList(after);
                    changes = new ChangeSets.ObjectChanges(fields, false);
                }
                for (Object listener : new ArrayList<>(observer.listeners)) {
                    if (listener instanceof RealmObjectChangeListener) {
                        ((RealmObjectChangeListener) listener).onChange(object, changes);
                    } else if (!changes.isDeleted()) {
                        ((RealmChangeListener) listener).onChange(object);
                    }
                }
            }
        }
    }

    /** Loads an async query on this instance's looper, then tells its listeners with an INITIAL change set. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    void loadLater(final RealmResults<?> results) {
        if (handler == null) throw new IllegalStateException("Async queries need a Looper thread.");
        handler.post(() -> {
            if (closed) return;
            results.load();
            Observer observer = observer(results, false);
            if (observer == null) return;
            observer.rows = rowsOf(results);
            observer.values = ChangeSets.fingerprints(observer.rows);
            for (Object listener : new ArrayList<>(observer.listeners)) {
                if (listener instanceof OrderedRealmCollectionChangeListener) {
                    ((OrderedRealmCollectionChangeListener) listener).onChange(results, ChangeSets.CollectionChanges.INITIAL);
                } else {
                    ((RealmChangeListener) listener).onChange(results);
                }
            }
        });
    }
}
