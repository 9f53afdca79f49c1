package app.message;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The app's worker threads. Realm tasks run one at a time, in submission order, on one thread, so
 * their transactions never overlap; other background work shares a pool that grows on demand.
 */
public abstract class WorkerExecutors {
    private static final ExecutorService realmExecutor = Executors.newSingleThreadExecutor();
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    public static ExecutorService backgroundExecutor() {
        return backgroundExecutor;
    }

    public static void execute(RealmRunnable<?> task) {
        realmExecutor.execute(task);
    }

    public static Future<?> submit(RealmRunnable<?> task) {
        return realmExecutor.submit(task);
    }

    public static void runRealmTask(RealmRunnable<?> task) {
        execute(task);
    }
}
