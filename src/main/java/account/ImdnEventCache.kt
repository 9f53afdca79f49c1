/*
 * Remembers the latest event for each IMDN id and posts it on EventBus. observeEvent returns the
 * live EventBus stream of ImMessageBase, merged with the remembered event for the requested id
 * when one exists, so a subscriber that arrives late still sees that event.
 */
package account

import app.calllog.playback.ImMessageBase
import io.reactivex.rxjava3.core.Observable

object ImdnEventCache {

    @JvmField
    val instance: ImdnEventCache = this

    private val events = mutableMapOf<String, ImMessageBase>()

    fun cacheEvent(imdnId: String, event: ImMessageBase) {
        synchronized(events) {
            events[imdnId] = event
        }
        EventBus.post(event)
    }

    /**
     * Returns the stream of new events, merged with the cached event for [waitForImdnId] if there is one.
     */
    fun observeEvent(waitForImdnId: String?): Observable<ImMessageBase> {
        synchronized(events) {
            val observable = EventBus.observe(ImMessageBase::class.java)
            // A null or empty id skips the lookup and yields only live events.
            if (!waitForImdnId.isNullOrEmpty()) {
                val event = events[waitForImdnId]
                if (event != null) {
                    return observable.mergeWith(Observable.just(event.duplicate()))
                }
            }
            return observable
        }
    }
}
