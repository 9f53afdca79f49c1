/*
 * Checks the EventBus. Plain subscribers get only events posted after they subscribe, matched by
 * class including subclasses. Sticky subscribers also receive the last sticky event of their
 * class, until removeSticky drops it.
 */
package account

import org.junit.Assert.assertEquals
import org.junit.Test

class EventBusTest {

    open class Base
    class Sub : Base()

    @Test
    fun subscribersGetEventsOfTheirClassPostedAfterTheySubscribed() {
        EventBus.post(Sub())
        val bases = EventBus.toObservable(Base::class.java).test()
        val strings = EventBus.observe(String::class.java).test()

        EventBus.post(Sub())
        EventBus.post("a")
        EventBus.post(1)

        /**
         * The Sub posted before subscribing is missed, and the later Sub counts as a Base, so
         * exactly one value arrives. The Int reaches neither subscriber.
         */
        assertEquals(1, bases.values().size)
        strings.assertValues("a")
    }

    class State(val on: Boolean)

    @Test
    fun aStickyEventReachesLaterStickySubscribersUntilRemoved() {
        EventBus.postSticky(State(true))
        EventBus.toObservableSticky(State::class.java).test().assertValueCount(1)
        EventBus.toObservable(State::class.java).test().assertNoValues()

        EventBus.postSticky(State(false))
        /**
         * observeEvents also replays the sticky event, and only the latest one: State(false) has
         * replaced State(true).
         */
        val latest = EventBus.observeEvents(State::class.java).test()
        assertEquals(false, latest.values().single().on)

        EventBus.removeSticky(State::class.java)
        EventBus.toObservableSticky(State::class.java).test().assertNoValues()
    }
}
