package account

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject

/**
 * The app's event bus: any object can be posted, and each subscriber asks for the events of one
 * class (subclasses included). Events are handed to the subscribers present when they are posted
 * and are not kept.
 */
object EventBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun post(event: Any) {
        bus.onNext(event)
    }

    @JvmStatic
    fun <T : Any> toObservable(type: Class<T>): Observable<T> = bus.ofType(type)

    @JvmStatic
    fun <T : Any> observe(type: Class<T>): Observable<T> = toObservable(type)

    @JvmStatic
    fun <T : Any> observeEvent(type: Class<T>): Observable<T> = toObservable(type)

    /**
     * Called when the events of a type stop making sense, such as a closed connection's state.
     * Since no event outlives its post, nothing of that type is left to drop.
     */
    @JvmStatic
    fun remove(type: Class<*>) {
    }
}
