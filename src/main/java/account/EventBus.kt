package account

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's event bus: any object can be posted, and each subscriber asks for the events of one
 * class (subclasses included). A plain post reaches the subscribers present at that moment. A
 * sticky post is also kept, the last one per class, and handed at once to each sticky subscriber
 * of that class that comes later, until it is removed.
 */
object EventBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()
    private val sticky = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun post(event: Any) {
        bus.onNext(event)
    }

    @JvmStatic
    fun postSticky(event: Any) {
        sticky[event.javaClass] = event
        post(event)
    }

    @JvmStatic
    fun <T : Any> toObservable(type: Class<T>): Observable<T> = bus.ofType(type)

    @JvmStatic
    fun <T : Any> observe(type: Class<T>): Observable<T> = toObservable(type)

    @JvmStatic
    fun <T : Any> observeEvent(type: Class<T>): Observable<T> = toObservable(type)

    /** The kept event of the class first, if there is one, then the events posted later. */
    @JvmStatic
    fun <T : Any> toObservableSticky(type: Class<T>): Observable<T> = Observable.defer {
        val kept = sticky.values.filter { type.isInstance(it) }.map { type.cast(it)!! }
        toObservable(type).startWithIterable(kept)
    }

    @JvmStatic
    fun <T : Any> observeEvents(type: Class<T>): Observable<T> = toObservableSticky(type)

    /** Drops the kept event of the class: later sticky subscribers wait for the next post. */
    @JvmStatic
    fun remove(type: Class<*>) {
        sticky.remove(type)
    }

    @JvmStatic
    fun removeSticky(type: Class<*>) = remove(type)

    @JvmStatic
    fun removeStickyEvent(type: Class<*>) = remove(type)

    @JvmStatic
    fun clearSticky(type: Class<*>) = remove(type)
}
