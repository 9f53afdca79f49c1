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

        assertEquals(1, bases.values().size)
        strings.assertValues("a")
    }
}
