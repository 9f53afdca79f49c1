/*
 * Drives a BehaviorSubject of LifecycleEvent by hand and checks when a bound stream completes and
 * unsubscribes from its upstream. A stream bound during START ends at STOP, not at PAUSE. One
 * bound after DETACH ends at once, and bindUntilEvent ends only at its named event.
 */
package app.lifecycle

import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AutoDisposeHelperTest {

    @Test
    fun aStreamBoundInAFragmentStateEndsWhenThatStateIsLeft() {
        val lifecycle = BehaviorSubject.createDefault(LifecycleEvent.START)
        val upstream = PublishSubject.create<Int>()
        val observer = upstream.compose(AutoDisposeHelper.bindFragment(lifecycle)).test()

        lifecycle.onNext(LifecycleEvent.RESUME)
        upstream.onNext(1)
        lifecycle.onNext(LifecycleEvent.PAUSE)
        // PAUSE does not end a stream bound while at START; only the later STOP does.
        assertFalse(observer.isDisposed)
        lifecycle.onNext(LifecycleEvent.STOP)

        observer.assertValues(1)
        observer.assertComplete()
        // Completing also disposes the subscription, so the upstream subject has no observers
        // left.
        assertFalse(upstream.hasObservers())
    }

    @Test
    fun aStreamBoundAfterDetachEndsAtOnceAndBindUntilEventWaitsForItsEvent() {
        val detached = BehaviorSubject.createDefault(LifecycleEvent.DETACH)
        // With DETACH as the latest event, binding completes immediately and without an error.
        PublishSubject.create<Int>().compose(AutoDisposeHelper.bindFragment(detached)).test()
            .assertNoErrors().assertComplete()

        val lifecycle = BehaviorSubject.createDefault(LifecycleEvent.CREATE_VIEW)
        val upstream = PublishSubject.create<Int>()
        val observer = upstream.compose(LifecycleBinder.bindUntilEvent(lifecycle, LifecycleEvent.DESTROY_VIEW)).test()
        lifecycle.onNext(LifecycleEvent.STOP)
        // STOP does not end a bindUntilEvent waiting for DESTROY_VIEW, so the upstream is still
        // subscribed.
        assertTrue(upstream.hasObservers())
        lifecycle.onNext(LifecycleEvent.DESTROY_VIEW)
        observer.assertComplete()
    }
}
