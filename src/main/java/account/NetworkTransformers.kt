package account

import app.errors.ErrorCodeException
import app.event.CallQualityEvent
import app.event.ConnectivityEvent
import app.event.DefaultStateMessage
import app.event.ReadyEvent
import app.group.KeepWakeUpManager
import app.system.DisplayHelper
import app.system.MtcDelegate
import com.cyvabex.cloud.lemon.MtcCli
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.exceptions.Exceptions
import java.util.concurrent.TimeUnit

/**
 * Disposables grouped per owner key. The map has no lock, so callers must use it from a single
 * thread.
 */
private val disposables = mutableMapOf<String, MutableList<Disposable>>()

fun <T> waitUntilReady(value: T): Observable<T> {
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
fun whenReadyTransformer() = ObservableTransformer<Any, Any> {
    it.flatMap { value -> waitUntilReady(value) }
}

/**
 * Work is subscribed on the background executor and results are delivered on the main thread.
 */
fun backgroundToMainTransformer() = ObservableTransformer<Any, Any> {
    it.subscribeOn(Schedulers.backgroundThread()).observeOn(Schedulers.mainThread())
}

/**
 * Maps any error that is not an [ErrorCodeException] to an [ErrorCodeException] with code -130.
 */
fun errorMappingTransformer() = ObservableTransformer<Any, Any> {
    // Only the message of the original error is kept in the mapped exception.
    it.onErrorResumeNext { t: Throwable -> if (t is ErrorCodeException) Observable.error(t) else Observable.error(ErrorCodeException(-130, t.message)) }
}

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
fun singleThreadToMainTransformer()= ObservableTransformer<Any, Any> {
    it.subscribeOn(Schedulers.singleThread()).observeOn(Schedulers.mainThread())
}

/**
 * Holds back each value until the app is visible.
 */
fun connectionTransformer() = ObservableTransformer<Any, Any> {
    it.flatMap { checkConnectionState(it) }
}

private fun checkConnectionState(value: Any): Observable<Any> {
    // Emits the value immediately if the app is visible, and again on every ConnectivityEvent. The
    // stream never completes on its own.
    return Observable.merge(
            Observable.just(DisplayHelper.isAppVisible()),
            EventBus.observe(ConnectivityEvent::class.java).map { true }
    )
            .filter { appVisible -> appVisible }
            .withLatestFrom(Observable.just(value)) { _, t2 -> t2 }
}

/**
 * [timeoutTransformer] with its default timeout of 30 seconds.
 */
fun defaultTimeoutTransformer() = timeoutTransformer()

/**
 * When not logged in or reconnecting, waits at most [timeout] milliseconds for the login
 * before passing each value through, and fails with an [ErrorCodeException] otherwise.
 * Values are observed on the main thread.
 */
fun timeoutTransformer(timeout: Long = 30000L) = ObservableTransformer<Any, Any> {
    // Values and the -110 error are both delivered on the main thread.
    it.flatMap { waitForReconnect(it, timeout) }.observeOn((Schedulers.mainThread()))
}

private fun waitForReconnect(value: Any, timeout: Long): Observable<Any> {
    // Waiting happens only when not logged in or while reconnecting. Otherwise the value passes
    // straight through.
    return if (!MtcDelegate.isLoggedIn() || MtcCli.Mtc_CliIsReconning()) {
        // If no DefaultStateMessage arrives within timeout ms, the stream fails with
        // ErrorCodeException -110.
        EventBus.observe(DefaultStateMessage::class.java)
                .map { true }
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

fun sequentialToMainTransformer() = ObservableTransformer<Any, Any> {
    it.subscribeOn(Schedulers.sequential()).observeOn(Schedulers.mainThread())
}

fun parallelToMainTransformer() = ObservableTransformer<Any, Any> {
    it.subscribeOn(Schedulers.parallel()).observeOn(Schedulers.mainThread())
}

fun ioToMainTransformer() = ObservableTransformer<Any, Any> {
    it.subscribeOn(Schedulers.io()).observeOn(Schedulers.mainThread())
}

/**
 * Returns a transformer that will track a call while it is running so that the device will
 * stay awake until the call is complete.
 */
fun trackCall(methodName: String) = ObservableTransformer<Any, Any> {
    // Start and stop use the same methodName so each call's wake hold is released by its own
    // dispose.
    it.doOnSubscribe {
        KeepWakeUpManager.start(methodName)
    }.doOnDispose {
        KeepWakeUpManager.stop(methodName)
    }
}

fun takeUntilEventTransformer() = ObservableTransformer<Any, Any> {
    // Completes when the first CallQualityEvent is posted.
    it.takeUntil(EventBus.observe(CallQualityEvent::class.java))
}

/**
 * Counts down from [upperBound] to 0 in steps of [lowerBound] milliseconds,
 * emitting the remaining time immediately and then after each step.
 */
fun countdown(lowerBound: Long, upperBound: Long): Observable<Long> {
    // countdown(1000, 5000) emits 5000, 4000, 3000, 2000, 1000, 0. countdown(1000, 2500) emits
    // 2500, 1500, 500 and never reaches 0. A lowerBound of zero throws ArithmeticException.
    return Observable.interval(0L, lowerBound, TimeUnit.MILLISECONDS)
        .map { upperBound - it * lowerBound }
        .take(upperBound / lowerBound + 1)
}
