package ads

import adextra.FallbackLaunchAd
import adsource.FifthLaunchAd
import adsource.FourthLaunchAd
import adsource.PrimaryLaunchAd
import adsource.SecondaryLaunchAd
import adsource.ThirdLaunchAd
import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import app.ads.AdManager
import app.ads.ConsentManager
import app.ads2.NativeAds
import app.config.ConfigManager
import app.config.OnlineConfig
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.nativead.NativeAd
import com.zenrimex.cyvabex.JTApp
import io.reactivex.rxjava3.core.Observable
import mediation.TabTier4Ad
import nativeads.LaunchTier1Ad
import nativeads.LaunchTier4Ad
import nativeads.LaunchTier5Ad
import nativeads.TabTier1Ad
import nativeads.TabTier2Ad
import nativeads.TabTier3Ad
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeoutException

/**
 * The ad job with the ad SDK stand-ins, which serve no ad: the launch and tab tiers load through
 * AdManager, the splash screen's source chain and the tab screen's tier chain fall through, and a
 * failed consent request keeps ads off.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AdsJobTest {

    /** Every ad unit of the launch, tab and interstitial tiers is set, as the remote config does. */
    private class AdUnits : OnlineConfig {
        override fun getVersion() = 0
        override fun getValue(key: String): String? = if (key.startsWith("ad")) "unit-$key" else null
        override fun fetchConfig() {}
        override fun clear() {}
    }

    /** A native ad that the tier caches hold as if a load had filled it. */
    private class HeldNativeAd : NativeAd() {
        var destroyed = false
        override fun getHeadline() = "headline"
        override fun getBody() = "body"
        override fun getCallToAction() = "open"
        override fun getAdvertiser() = "advertiser"
        override fun getIcon(): Image? = null
        override fun getMediaContent(): MediaContent? = null
        override fun getResponseInfo(): ResponseInfo? = null
        override fun destroy() {
            destroyed = true
        }
    }

    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        JTApp.context = context
        ConfigManager.source = AdUnits()
    }

    @After
    fun tearDown() {
        NativeAdLoader4.getCachedAds().clear()
        ConfigManager.source = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun launchAdsGetNoFillSoTheSplashSourcesFallThroughToItsErrorPath() {
        // Every tier settles with no fill; the load ends in error by its timeout at the latest.
        val load = AdManager.loadNativeLaunch("launch", 200L).test()
        idle()
        Thread.sleep(400L)
        idle()
        load.assertError { it is NoSuchElementException || it is TimeoutException }
        assertTrue(AdUnitsHeld.none())

        // The splash screen's own chain: each source fails without an ad, the next one is tried.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val shown = PrimaryLaunchAd.show(activity, "launch", false)
            .onErrorResumeNext { SecondaryLaunchAd.show(activity, "launch", false) }
            .onErrorResumeNext { ThirdLaunchAd.show(activity, "launch", false) }
            .onErrorResumeNext { FourthLaunchAd.show(activity, "launch", false) }
            .onErrorResumeNext { FifthLaunchAd.show(activity, "launch", false) }
            .onErrorResumeNext { FallbackLaunchAd.show(activity, "launch", false) }
            .test()
        shown.assertNoValues()
        shown.assertError { it.message == "can't get native ad with this track()" }
        assertFalse(listOf(PrimaryLaunchAd.enabledState(""), FallbackLaunchAd.enabledState("")).any { it.value!! })
    }

    @Test
    fun tabTierChainWithNoFillEndsWithoutAnAd() {
        val preload = NativeAdPool.preload("calls", 200L).test()
        idle()
        Thread.sleep(400L)
        idle()
        preload.assertError { it is NoSuchElementException || it is TimeoutException }

        // The tab screen's chain, as it builds it: every tier fails and the end swallows the error.
        val views = LaunchTier1Ad.loadAd(context, "calls")
            .onErrorResumeNext { NativeAdLoader3.loadNative(context, "calls") }
            .onErrorResumeNext { SecondaryNativeAdLoader.fetchAdForContext(context, "calls") }
            .onErrorResumeNext { LaunchTier4Ad.loadAd(context, "calls") }
            .onErrorResumeNext { LaunchTier5Ad.loadAd(context, "calls") }
            .onErrorResumeNext { NativeAds.loadAd(context, "calls") }
            .onErrorResumeNext { TabTier1Ad.loadAd(context, "calls") }
            .onErrorResumeNext { TabTier2Ad.loadAd(context, "calls") }
            .onErrorResumeNext { TabTier3Ad.loadAd(context, "calls") }
            .onErrorResumeNext { TabTier4Ad.loadAd(context, "calls") }
            .onErrorResumeWith(Observable.empty<Any>())
            .test()
        views.assertComplete()
        views.assertNoValues()
    }

    @Test
    fun failedConsentRequestEmitsThatAdsMayNotBeRequested() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val consent = ConsentManager.requestConsent(activity).test()
        assertTrue(ConsentManager.isGatheringRequested())
        idle()
        consent.assertValue(false)
        consent.assertComplete()
        assertFalse(ConsentManager.isConsentDone())
    }

    @Test
    fun overlappingLoadsShareOneRequestAndTheFailureFreesTheTierForTheNextLoad() {
        val first = NativeAdLoader4.load(context, "unit-a", "launch").test()
        val second = NativeAdLoader4.load(context, "unit-a", "tab").test()
        assertEquals(2, NativeAdLoader4.getListeners().size)
        idle()
        first.assertError { it.message!!.contains("No fill") }
        second.assertError { it.message!!.contains("No fill") }
        assertTrue(NativeAdLoader4.getListeners().isEmpty())

        NativeAdLoader4.load(context, "unit-a", "launch").test()
        assertEquals(1, NativeAdLoader4.getListeners().size)
        idle()
    }

    @Test
    fun emptyUnitFailsBeforeAnyLoadUnlessAnUnshownAdIsHeld() {
        NativeAdLoader4.load(context, "", "launch").test().assertError { it.message == "empty placement id" }
        assertTrue(NativeAdLoader4.getListeners().isEmpty())

        NativeAdLoader4.getCachedAds().add(heldAd("launch"))
        NativeAdLoader4.load(context, "", "launch").test().assertValue(true)
    }

    @Test
    fun aShownAdIsReleasedOnlyForTheScreenItWasShownFor() {
        val ad = heldAd("calls")
        val nativeAd = ad.nativeAd as HeldNativeAd
        ad.shown = true
        NativeAdLoader4.getCachedAds().add(ad)

        assertEquals(false, LaunchTier1Ad.hasCachedAd("").blockingFirst())
        assertEquals(true, LaunchTier1Ad.hasCachedAd("calls").blockingFirst())

        LaunchTier1Ad.recycle("chats").test().assertValue(false)
        assertEquals(listOf(ad), NativeAdLoader4.getCachedAds())
        assertFalse(nativeAd.destroyed)

        LaunchTier1Ad.recycle("calls").test().assertValue(true)
        assertTrue(NativeAdLoader4.getCachedAds().isEmpty())
        assertTrue(nativeAd.destroyed)
        assertFalse(ad.shown)
    }

    @Test
    fun noInterstitialIsShownWhenNoTierLoaded() {
        AdManager.preloadAds("call")
        idle()
        assertFalse(AdManager.isAnyInterstitialLoaded())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertFalse(AdManager.showInterstitial(activity, "call") { throw AssertionError("shown") })
    }

    private fun heldAd(trackFrom: String): AdmobNativeAd {
        val ad = AdmobNativeAd("unit-a", trackFrom, 1)
        ad.nativeAd = HeldNativeAd()
        return ad
    }

    private object AdUnitsHeld {
        fun none() = listOf(
            LaunchTier1Ad.hasCachedAd(""), NativeAdLoader3.hasCachedAd(""), SecondaryNativeAdLoader.hasCachedAd(""),
            LaunchTier4Ad.hasCachedAd(""), LaunchTier5Ad.hasCachedAd(""), NativeAds.hasCachedAd("")
        ).none { it.blockingFirst() as Boolean }
    }
}
