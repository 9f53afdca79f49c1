package account

import app.errors.ErrorCodeException
import app.event.CallQualityEvent
import app.event.ConnectivityEvent
import app.event.DefaultStateMessage
import app.event.ReadyEvent
import app.group.KeepWakeUpManager
import app.system.AppUtils
import app.system.MtcDelegate
import com.cyvabex.cloud.lemon.MtcCli
import android.util.Log
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.exceptions.Exceptions
import java.util.concurrent.TimeUnit


/**
 * Stream steps shared by the app's requests: threads, waiting for the login, timeouts and
 * errors. Each is a transformer to pass to compose.
 */
object NetworkTransformers {

/**
 * Disposables grouped per owner key. The map has no lock, so callers must use it from a single
 * thread.
 */
private val disposables = mutableMapOf<String, MutableList<Disposable>>()

@JvmStatic
fun <T : Any> waitUntilReady(value: T): Observable<T> {
        if (MtcDelegate.provisionStale) return Observable.just(value)

        // Waits for the next ReadyEvent, then emits the value once. When the provision is stale,
        // the value is emitted at once instead.
        return EventBus.observe(ReadyEvent::class.java)
            .firstElement()
            .toObservable()
            .map { value }
    }

/**
 * Passes each value through once the user is ready.
 */
@JvmStatic
fun <T : Any> whenReadyTransformer() = ObservableTransformer<T, T> {
    it.flatMap { value -> waitUntilReady(value) }
}

/**
 * Work is subscribed on the background executor and results are delivered on the main thread.
 */
@JvmStatic
fun <T : Any> backgroundToMainTransformer() = ObservableTransformer<T, T> {
    it.subscribeOn(Schedulers.backgroundThread()).observeOn(Schedulers.mainThread())
}

/**
 * Maps any error that is not an [ErrorCodeException] to an [ErrorCodeException] with code -130.
 */
@JvmStatic
fun <T : Any> errorMappingTransformer() = ObservableTransformer<T, T> {
    // Only the message of the original error is kept in the mapped exception.
    it.onErrorResumeNext { t: Throwable -> if (t is ErrorCodeException) Observable.error(t) else Observable.error(ErrorCodeException(-130, t.message)) }
}

@JvmStatic
fun disposeFor(o: Any) {
    val k = keyFor(o)
    // An owner with no registered disposables is a no-op.
    val list = disposables[k] ?: return
    list.forEach { ds ->
        if (!ds.isDisposed) {
            ds.dispose()
        }
    }
    // Removing the entry makes a later addDisposable for the same owner start a fresh list.
    disposables.remove(k)
}

private fun keyFor(key: Any): String {
    // The key is the class name plus the hex hashCode, so owners of the same class with equal hash
    // codes share one list. A hash of 255 gives "...@ff".
    return "${key::class.java.name}@${Integer.toHexString(key.hashCode())}"
}

@JvmStatic
fun addDisposable(o: Any, disposable: Disposable) {
    val k = keyFor(o)
    if (disposables[k] != null) {
        disposables[k]!!.add(disposable)
    } else {
        disposables[k] = mutableListOf(disposable)
    }
}

/**
 * Subscribes on the single thread scheduler and observes on the main thread.
 */
@JvmStatic
fun <T : Any> singleThreadToMainTransformer() = ObservableTransformer<T, T> {
    it.subscribeOn(Schedulers.singleThread()).observeOn(Schedulers.mainThread())
}

/**
 * Holds back each value until the app is visible.
 */
@JvmStatic
fun <T : Any> connectionTransformer() = ObservableTransformer<T, T> {
    it.flatMap { checkConnectionState(it) }
}

private fun <T : Any> checkConnectionState(value: T): Observable<T> {
    // Emits the value immediately if the app is visible, or else on the next ConnectivityEvent,
    // then completes.
    return Observable.merge(
            Observable.just(AppUtils.isAppInForeground()),
            EventBus.observe(ConnectivityEvent::class.java).map { true }
    )
            .filter { appVisible -> appVisible }
            .take(1)
            .withLatestFrom(Observable.just(value)) { _, t2 -> t2 }
}

/**
 * [timeoutTransformer] with its default timeout of 30 seconds.
 */
@JvmStatic
fun <T : Any> defaultTimeoutTransformer() = timeoutTransformer<T>()

/**
 * When not logged in or reconnecting, waits at most [timeout] milliseconds for the login
 * before passing each value through, and fails with an [ErrorCodeException] otherwise.
 * Values are observed on the main thread.
 */
@JvmStatic
@JvmOverloads
fun <T : Any> timeoutTransformer(timeout: Long = 30000L) = ObservableTransformer<T, T> {
    // Values and the -110 error are both delivered on the main thread.
    it.flatMap { waitForReconnect(it, timeout) }.observeOn((Schedulers.mainThread()))
}

private fun <T : Any> waitForReconnect(value: T, timeout: Long): Observable<T> {
    // Waiting happens only when not logged in or while reconnecting. Otherwise the value passes
    // straight through.
    return if (!MtcDelegate.isLoggedIn() || MtcCli.Mtc_CliIsReconning()) {
        // If no DefaultStateMessage arrives within timeout ms, the stream fails with
        // ErrorCodeException -110.
        EventBus.observe(DefaultStateMessage::class.java)
                .map { true }
                // Only the first login counts: the value goes on once, and no later timeout fails it.
                .take(1)
                .timeout(timeout, TimeUnit.MILLISECONDS)
                .onErrorReturnItem(false)
                .map { isConnected: Boolean ->
                    if (!isConnected) {
                        throw Exceptions.propagate(ErrorCodeException(-110, "not connected"))
                    }
                    true
                }
                .withLatestFrom(Observable.just(value)) { _, t2 -> t2 }
        } else Observable.just(value)
}

@JvmStatic
fun <T : Any> sequentialToMainTransformer() = ObservableTransformer<T, T> {
    it.subscribeOn(Schedulers.sequential()).observeOn(Schedulers.mainThread())
}

@JvmStatic
fun <T : Any> parallelToMainTransformer() = ObservableTransformer<T, T> {
    it.subscribeOn(Schedulers.parallel()).observeOn(Schedulers.mainThread())
}

@JvmStatic
fun <T : Any> ioToMainTransformer() = ObservableTransformer<T, T> {
    it.subscribeOn(Schedulers.io()).observeOn(Schedulers.mainThread())
}

/**
 * Returns a transformer that will track a call while it is running so that the device will
 * stay awake until the call is complete.
 */
@JvmStatic
fun <T : Any> trackCall(methodName: String) = ObservableTransformer<T, T> {
    // Start and stop use the same methodName so each call's wake hold is released when that call
    // completes, fails or is disposed.
    it.doOnSubscribe {
        KeepWakeUpManager.start(methodName)
    }.doFinally {
        KeepWakeUpManager.stop(methodName)
    }
}

@JvmStatic
fun <T : Any> takeUntilEventTransformer() = ObservableTransformer<T, T> {
    // Completes when the first CallQualityEvent is posted.
    it.takeUntil(EventBus.observe(CallQualityEvent::class.java))
}

/**
 * Counts down from [upperBound] to 0 in steps of [lowerBound] milliseconds,
 * emitting the remaining time immediately and then after each step.
 */
@JvmStatic
fun countdown(lowerBound: Long, upperBound: Long): Observable<Long> {
    // countdown(1000, 5000) emits 5000, 4000, 3000, 2000, 1000, 0. countdown(1000, 2500) emits
    // 2500, 1500, 500 and never reaches 0. A lowerBound of zero throws ArithmeticException.
    return Observable.interval(0L, lowerBound, TimeUnit.MILLISECONDS)
        .map { upperBound - it * lowerBound }
        .take(upperBound / lowerBound + 1)
}

    // The same steps under the names that the screens use for them.
    @JvmStatic fun <T : Any> ioToMain() = ioToMainTransformer<T>()
    @JvmStatic fun <T : Any> applyIoToMain() = ioToMainTransformer<T>()
    @JvmStatic fun <T : Any> ioMain() = ioToMainTransformer<T>()
    @JvmStatic fun <T : Any> applyIoSchedulers() = ioToMainTransformer<T>()
    @JvmStatic fun <T : Any> applySchedulers() = ioToMainTransformer<T>()
    @JvmStatic fun <T : Any> requestTransformer() = ioToMainTransformer<T>()
    @JvmStatic fun <T : Any> apiSchedulers() = ioToMainTransformer<T>()

    /** Work already on its thread, delivered on the main thread (so that an error dialog can show). */
    @JvmStatic fun <T : Any> observeOnMain() = ObservableTransformer<T, T> { it.observeOn(Schedulers.mainThread()) }
    @JvmStatic fun <T : Any> observeOnMainThread() = observeOnMain<T>()
    @JvmStatic fun <T : Any> mainTransformer() = observeOnMain<T>()
    @JvmStatic fun <T : Any> applyMainSchedulers() = observeOnMain<T>()
    @JvmStatic fun <T : Any> postAndRetry() = observeOnMain<T>()

    /** Work moved off the caller's thread, results left on the worker. */
    @JvmStatic fun <T : Any> onIo() = ObservableTransformer<T, T> { it.subscribeOn(Schedulers.io()) }
    @JvmStatic fun <T : Any> ioScheduler() = onIo<T>()
    @JvmStatic fun <T : Any> ioTransformer() = onIo<T>()
    @JvmStatic fun <T : Any> onNewThread() = ObservableTransformer<T, T> { it.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.newThread()) }
    @JvmStatic fun <T : Any> onComputation() = ObservableTransformer<T, T> { it.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation()) }
    @JvmStatic fun <T : Any> backgroundTransformer() = ObservableTransformer<T, T> { it.subscribeOn(Schedulers.backgroundThread()) }

    /** Group changes apply one at a time, in order. */
    @JvmStatic fun <T : Any> groupScheduler() = ObservableTransformer<T, T> { it.subscribeOn(Schedulers.sequential()) }

    /** Database writes run one at a time on their own thread. */
    @JvmStatic fun <T : Any> databaseScheduler() = ObservableTransformer<T, T> { it.subscribeOn(Schedulers.singleThread()) }

    /** Waits (at most 30 s) for the login before the request goes on; see [timeoutTransformer]. */
    @JvmStatic fun <T : Any> ensureNetwork() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> requireNetwork() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> checkNetwork() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> networkTransformer() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> ensureLoggedIn() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> create() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> withDelay() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> applyDelay() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> timeout(timeout: Long) = timeoutTransformer<T>(timeout)
    @JvmStatic fun <T : Any> timeout() = defaultTimeoutTransformer<T>()
    @JvmStatic fun <T : Any> cliReadyTransformer() = whenReadyTransformer<T>()
    @JvmStatic fun <T : Any> handleError() = errorMappingTransformer<T>()

    /** Logs a failure of the stream under [tag] and passes it on. */
    @JvmStatic
    fun <T : Any> logErrors(tag: String) = ObservableTransformer<T, T> {
        it.doOnError { e -> Log.e(tag, "failed: ${e.message}", e) }
    }
}
