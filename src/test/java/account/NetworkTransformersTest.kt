package account

import android.app.Application
import android.os.Looper
import app.errors.ErrorCodeException
import app.system.MtcDelegate
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.event.ReadyEvent
import app.group.KeepWakeUpManager
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The request steps that the managers compose: waiting for the login, error mapping, countdowns. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkTransformersTest {

    private val time = TestScheduler()

    @Before
    fun setUp() {
        RxJavaPlugins.setComputationSchedulerHandler { time }
    }

    @After
    fun tearDown() {
        RxJavaPlugins.reset()
        MtcDelegate.setState(0, 0)
        MtcDelegate.provisionStale = false
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun aRequestWaitsForTheLoginAndFailsWith110WhenItDoesNotComeInTime() {
        MtcDelegate.setState(18, 0)
        val waiting = Observable.just("a").compose(NetworkTransformers.timeoutTransformer(30_000L)).test()
        time.advanceTimeBy(10, TimeUnit.SECONDS)
        idle()
        waiting.assertNoValues()

        MtcDelegate.setState(16, 0)
        idle()
        waiting.assertValue("a").assertComplete()

        val loggedIn = Observable.just("b").compose(NetworkTransformers.timeoutTransformer<String>()).test()
        idle()
        loggedIn.assertValue("b").assertComplete()

        MtcDelegate.setState(18, 0)
        val late = Observable.just("c").compose(NetworkTransformers.timeoutTransformer(500L)).test()
        time.advanceTimeBy(500, TimeUnit.MILLISECONDS)
        idle()
        late.assertError { it is ErrorCodeException && it.reason == -110 }
    }

    @Test
    fun untilTheFirstProvisioningRequestsWaitForItAndAfterwardsGoOnAtOnce() {
        MtcDelegate.provisionStale = false
        val waiting = Observable.just("a").compose(NetworkTransformers.whenReadyTransformer()).test()
        waiting.assertNoValues()
        EventBus.post(ReadyEvent())
        waiting.assertValue("a").assertComplete()

        MtcDelegate.provisionStale = true
        Observable.just("b").compose(NetworkTransformers.cliReadyTransformer()).test().assertValue("b")
    }

    @Test
    fun failuresBecomeErrorCode130WithTheirMessageAndCodedFailuresPassUnchanged() {
        Observable.error<String>(IOException("offline")).compose(NetworkTransformers.errorMappingTransformer()).test()
            .assertError { it is ErrorCodeException && it.reason == -130 && it.message == "offline" }

        val coded = ErrorCodeException(2, "sms code error")
        val passed = Observable.error<String>(coded).compose(NetworkTransformers.handleError()).test()
        passed.assertError { it === coded }
    }

    @Test
    fun aCountdownEmitsTheTimeLeftEachStepDownToZeroThenCompletes() {
        val countdown = NetworkTransformers.countdown(1000L, 3000L).test()
        time.triggerActions()
        countdown.assertValue(3000L)
        time.advanceTimeBy(3, TimeUnit.SECONDS)
        countdown.assertValues(3000L, 2000L, 1000L, 0L).assertComplete()
    }

    @Test
    fun disposingAnOwnerEndsEveryStreamItAddedAndOnlyThose() {
        val owner = Any()
        val other = Any()
        val first = Observable.never<Int>().subscribe()
        val second = Observable.never<Int>().subscribe()
        val kept = Observable.never<Int>().subscribe()
        NetworkTransformers.addDisposable(owner, first)
        NetworkTransformers.addDisposable(owner, second)
        NetworkTransformers.addDisposable(other, kept)

        NetworkTransformers.disposeFor(owner)

        assertTrue(first.isDisposed && second.isDisposed)
        assertFalse(kept.isDisposed)
        NetworkTransformers.disposeFor(other)
    }

    @Test
    fun aTrackedRequestReleasesItsWakeHoldWhenItEnds() {
        Observable.just("a").compose(NetworkTransformers.trackCall<String>("uploadAvatar")).test()
            .assertValue("a").assertComplete()
        assertFalse(KeepWakeUpManager.isRunning())
    }
}
