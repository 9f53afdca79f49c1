/*
 * Decides which interstitial and native ads to load and show, using ad unit ids that ConfigManager
 * supplies once, when the companion is first used. Interstitials are preloaded across three Admob
 * tiers and one TradPlus unit, then shown in a fixed priority order. Native launch and tab loads
 * run all their tiers in parallel, and each tier reports a signed power-of-sixteen weight. Two
 * AtomicInteger counters made fresh for each call decide when the best ready tier can no longer be
 * beaten by tiers still pending. A timeout, or a round where no tier passes that test, resolves
 * through recoverNativeAd.
 */
package app.ads

import app.errors.ErrorCodeException
import ads.AdLoader2
import admob.AdmobInterstitialTier1
import admob.AdmobInterstitialTier2
import admob.AdmobInterstitialTier3
import ads.NativeAdLoader
import ads.NativeAdLoader2
import ads.NativeAdLoader3
import ads.NativeAdLoader4
import ads.NativeAdManager
import ads.NativeBiddingLoader
import ads.NativeAdRequestManager
import ads.SecondaryNativeAdLoader
import android.app.Activity
import com.zenrimex.cyvabex.JTApp
import app.config.ConfigManager
import io.reactivex.rxjava3.core.Observable
import account.Schedulers as AppSchedulers
import app.ads2.NativeAds
import app.ads2.TradPlusInterstitial
import tradplus.TradPlusNativeAds
import app.ads2.TradPlusSdkBase
import app.vip.VipGate
import io.reactivex.rxjava3.exceptions.Exceptions
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * Every member lives in the companion, so the flag and the ids are shared across the process
 * rather than held per instance.
 */
abstract class AdManager {
    companion object {
        /**
         * Only stored and read through the two accessors below; nothing else in this class sets
         * it.
         */
        private var interstitialShown = false
        /**
         * Each id is read once at companion initialization, so later config changes are not seen;
         * an empty string means that tier is not configured.
         */
        private val nativeLaunchTier1Id = ConfigManager.getAdLaunchTier1()
        private val nativeLaunchTier2Id = ConfigManager.getAdLaunchTier2()
        private val nativeLaunchTier3Id = ConfigManager.getAdLaunchHighEcpm()
        private val nativeLaunchTier4Id = ConfigManager.getAdLaunchMediumEcpm()
        private val nativeLaunchTier5Id = ConfigManager.getAdLaunchAllPrices()
        private val nativeLaunchTier6Id = ConfigManager.getAdLaunchTp()
        private val nativeTabTier1Id = ConfigManager.getAdTabHighEcpm()
        private val nativeTabTier2Id = ConfigManager.getAdTabMediumEcpm()
        private val nativeTabTier3Id = ConfigManager.getAdTabAllPrices()
        private val nativeTabTier4Id = ConfigManager.getAdTabTp()
        /**
         * Fixed for the process lifetime: the remote flag and VipGate.needsBindPhone() must both
         * be true when the companion initializes.
         */
        private val callInterstitialAdsEnabled: Boolean =
            ConfigManager.getBoolean("showCallInterstitialAds", false) &&
                    VipGate.needsBindPhone()
        private val interstitialTier1Id = ConfigManager.getAdInterstitialHighEcpm()
        private val interstitialTier2Id = ConfigManager.getAdInterstitialMediumEcpm()
        private val interstitialTier3Id = ConfigManager.getAdInterstitialAllPrices()
        private val interstitialTier4Id = ConfigManager.getAdInterstitialTp()

        fun isCallInterstitialAdsEnabled(): Boolean = callInterstitialAdsEnabled

        /**
         * Reports readiness only; it neither loads nor reserves an ad.
         */
        fun isAnyInterstitialLoaded(): Boolean {
            return AdmobInterstitialTier1.isLoaded() || AdmobInterstitialTier2.isLoaded() ||
                    AdmobInterstitialTier3.isLoaded() || TradPlusInterstitial.isLoaded()
        }

        fun isInterstitialShown(): Boolean = interstitialShown

        fun setInterstitialShown(shown: Boolean) {
            interstitialShown = shown
        }

        /**
         * Starts both networks' loads without waiting for them. Each branch runs only when its
         * SDK-availability observable emits, and the booleans are discarded, so callers learn
         * readiness later through isAnyInterstitialLoaded.
         */
        fun preloadAds(trackFrom: String) {
            Observable.merge(
                AdLoader2.hasAdmob().flatMap { loadAdmobInterstitials(trackFrom) },
                TradPlusSdkBase.hasTradPlus().flatMap { loadTradPlusInterstitial(trackFrom) }
            ).subscribe()
        }

        private fun loadAdmobInterstitials(trackFrom: String): Observable<Boolean> {
            // Each tier turns its own error into false, so one failing tier cannot end the merged
            // stream and cancel its siblings.
            return Observable.merge(
                AdmobInterstitialTier1.load(interstitialTier1Id, trackFrom).onErrorReturnItem(false),
                AdmobInterstitialTier2.load(interstitialTier2Id, trackFrom).onErrorReturnItem(false),
                AdmobInterstitialTier3.load(interstitialTier3Id, trackFrom).onErrorReturnItem(false)
            )
        }

        /**
         * Uses the fourth interstitial id and, like the Admob tiers, reports false instead of
         * failing.
         */
        private fun loadTradPlusInterstitial(trackFrom: String): Observable<Boolean> {
            return TradPlusInterstitial.load(interstitialTier4Id, trackFrom).onErrorReturnItem(false)
        }

        /**
         * Shows at most one ad, picking the first loaded in the order Admob tier 1, tier 2, tier
         * 3, then TradPlus. Returns false, without handing the listener to any ad, when none is
         * ready.
         */
        fun showInterstitial(activity: Activity, trackFrom: String, listener: Callback2): Boolean {
            return when {
                AdmobInterstitialTier1.isLoaded() -> {
                    AdmobInterstitialTier1.show(
                            activity,
                            trackFrom,
                            listener
                        )
                    true
                }
                AdmobInterstitialTier2.isLoaded() -> {
                    AdmobInterstitialTier2.show(
                            activity,
                            trackFrom,
                            listener
                        )
                    true
                }
                AdmobInterstitialTier3.isLoaded() -> {
                    AdmobInterstitialTier3.show(
                            activity,
                            trackFrom,
                            listener
                        )
                    true
                }
                // TradPlus is the last resort, shown only when no Admob tier is ready.
                TradPlusInterstitial.isLoaded() -> {
                    TradPlusInterstitial.show(
                            activity,
                            trackFrom,
                            listener
                        )
                    true
                }
                else -> false
            }
        }

        /**
         * Emits true once a loaded tier outranks every tier still pending, or, on timeout or any
         * other error reaching recoverNativeAd, if any tier loaded at all. It errors when no
         * launch id is configured or when nothing loaded.
         */
        fun loadNativeLaunch(trackFrom: String, timeoutMillis: Long): Observable<Boolean> {
            // Admob covers tiers 1 through 5 and TradPlus tier 6; either one being configured is
            // enough to proceed.
            val hasAdmob = nativeLaunchTier1Id.isNotEmpty() || nativeLaunchTier2Id.isNotEmpty() ||
                    nativeLaunchTier3Id.isNotEmpty() || nativeLaunchTier4Id.isNotEmpty() ||
                    nativeLaunchTier5Id.isNotEmpty()
            val hasTradPlus = nativeLaunchTier6Id.isNotEmpty()
            if (!hasAdmob && !hasTradPlus) {
                return Observable.error(ErrorCodeException("no any valid launch tier id"))
            }

            // Every tier owns one hex digit, so a loaded tier outweighs all lower tiers combined
            val remainingWeight = AtomicInteger(0)
            // Starts at 0x111111 (1118481), the sum of all six tier weights, which countDownLoaded
            // lowers as each tier reports.
            remainingWeight.addAndGet(0x100000)
            remainingWeight.addAndGet(0x10000)
            remainingWeight.addAndGet(0x1000)
            remainingWeight.addAndGet(0x100)
            remainingWeight.addAndGet(0x10)
            remainingWeight.addAndGet(0x1)
            // Grows only by the weights of tiers that actually loaded; recoverNativeAd reads it to
            // decide whether an error still counts as success.
            val loadedWeight = AtomicInteger(0)

            // For example, if tier 2 loads first, remaining drops to 0x101111 while loaded is
            // 0x10000, so the filter blocks it. If tier 1 then fails, remaining falls to 0x1111,
            // loaded now exceeds it, and true is emitted. Had tier 1 loaded first, 0x100000 would
            // beat the remaining 0x11111 at once.
            return Observable.merge(
                Observable.just(hasAdmob).flatMap { loadAdmobNativeLaunch(trackFrom, it) },
                Observable.just(hasTradPlus).flatMap { loadTradPlusNativeLaunch(trackFrom, it) }
            )
                .doOnNext { result -> countDownLoaded(remainingWeight, loadedWeight, result) }
                .filter { hasMoreLoaded(loadedWeight, remainingWeight) }
                .map { true }
                .firstOrError()
                .toObservable()
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .observeOn(AppSchedulers.resultScheduler())
                .onErrorResumeNext { t: Throwable -> recoverNativeAd(loadedWeight, t) }
        }

        /**
         * Uses the same ranking as loadNativeLaunch with four tiers: Admob tiers 1 to 3, and
         * TradPlus as the fourth, weighted 0x100.
         */
        fun loadNativeTab(trackFrom: String, timeoutMillis: Long): Observable<Boolean> {
            val hasAdmob = nativeTabTier1Id.isNotEmpty() || nativeTabTier2Id.isNotEmpty() ||
                    nativeTabTier3Id.isNotEmpty()
            val hasTradPlus = nativeTabTier4Id.isNotEmpty()
            if (!hasAdmob && !hasTradPlus) {
                return Observable.error(ErrorCodeException("no any valid launch tier id"))
            }

            // Every tier owns one hex digit, so a loaded tier outweighs all lower tiers combined
            val remainingWeight = AtomicInteger(0)
            // Starts at 0x111100 (1118464), the sum of the four tab weights; the low two hex
            // digits stay zero because no tab tier uses them.
            remainingWeight.addAndGet(0x100000)
            remainingWeight.addAndGet(0x10000)
            remainingWeight.addAndGet(0x1000)
            remainingWeight.addAndGet(0x100)
            val loadedWeight = AtomicInteger(0)

            return Observable.merge(
                Observable.just(hasAdmob).flatMap { loadAdmobNativeTab(trackFrom, it) },
                Observable.just(hasTradPlus).flatMap { loadTradPlusNativeTab(trackFrom, it) }
            )
                .doOnNext { result -> countDownLoaded(remainingWeight, loadedWeight, result) }
                .filter { hasMoreLoaded(loadedWeight, remainingWeight) }
                .map { true }
                .firstOrError()
                .toObservable()
                .timeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .observeOn(AppSchedulers.resultScheduler())
                .onErrorResumeNext { t: Throwable -> recoverNativeAd(loadedWeight, t) }
        }

        /**
         * When Admob is off, a single emission of -1118480 (-0x111110) removes all five Admob
         * launch weights from the remaining total in one step. Those tiers then count as finished
         * rather than pending.
         */
        private fun loadAdmobNativeLaunch(trackFrom: String, hasAdmob: Boolean): Observable<Int> {
            if (hasAdmob) {
                return AdLoader2.hasAdmob()
                    .flatMap { loadAdmobNativeLaunchTiers(trackFrom) }
            }
            // Negative sum of all Admob launch tier weights
            return Observable.just(-1118480)
        }

        private fun loadAdmobNativeLaunchTiers(trackFrom: String): Observable<Int> {
            // mergeArray runs all five tiers at once and forwards each weight as soon as its tier
            // finishes. An empty id makes its require step throw, and onErrorReturnItem turns
            // that, like any load error, into false. An unconfigured tier is therefore reported as
            // failed, with its negative weight.
            return Observable.mergeArray<Int>(
                Observable.just(nativeLaunchTier1Id)
                    .map { requireNativeLaunchTier1Id(it) }
                    .flatMap { id -> loadNativeLaunchTier1(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight1048576(result) },
                Observable.just(nativeLaunchTier2Id)
                    .map { requireNativeLaunchTier2Id(it) }
                    .flatMap { id -> loadNativeLaunchTier2(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight65536(result) },
                Observable.just(nativeLaunchTier3Id)
                    .map { requireNativeLaunchTier3Id(it) }
                    .flatMap { id -> loadLaunchTier3(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight4096(result) },
                Observable.just(nativeLaunchTier4Id)
                    .map { requireNativeLaunchTier4Id(it) }
                    .flatMap { id -> loadNativeLaunchTier4(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight256(result) },
                Observable.just(nativeLaunchTier5Id)
                    .map { requireNativeLaunchTier5Id(it) }
                    .flatMap { id -> loadNativeLaunchTier5(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight16(result) }
            )
        }

        /**
         * The single TradPlus launch unit is the lowest tier, with weight 1; when it is off, -1
         * clears it from the remaining total.
         */
        private fun loadTradPlusNativeLaunch(trackFrom: String, hasTradPlus: Boolean): Observable<Int> {
            return if (hasTradPlus) {
                TradPlusSdkBase.hasTradPlus()
                    .flatMap { NativeAds.fetchNativeAd(JTApp.context, nativeLaunchTier6Id, trackFrom) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight1(result) }
            } else {
                Observable.just(-1)
            }
        }

        /**
         * -1118208 is -0x111000, the three Admob tab weights, cleared together when Admob is off.
         */
        private fun loadAdmobNativeTab(trackFrom: String, hasAdmob: Boolean): Observable<Int> {
            if (hasAdmob) {
                return AdLoader2.hasAdmob()
                    .flatMap { loadAdmobNativeTabTiers(trackFrom) }
            }
            // Negative sum of all Admob tab tier weights
            return Observable.just(-1118208)
        }

        private fun loadAdmobNativeTabTiers(trackFrom: String): Observable<Int> {
            return Observable.mergeArray<Int>(
                Observable.just(nativeTabTier1Id)
                    .map { requireNativeTabTier1Id(it) }
                    .flatMap { id -> loadNativeTabTier1(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight1048576(result) },
                Observable.just(nativeTabTier2Id)
                    .map { requireNativeTabTier2Id(it) }
                    .flatMap { id -> loadNativeTabTier2(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight65536(result) },
                Observable.just(nativeTabTier3Id)
                    .map { requireNativeTabTier3Id(it) }
                    .flatMap { id -> loadNativeTabTier3(trackFrom, id) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight4096(result) }
            )
        }

        /**
         * TradPlus is the fourth tab tier, so it reuses the 0x100 weight; -256 clears that slot
         * when it is not configured.
         */
        private fun loadTradPlusNativeTab(trackFrom: String, hasTradPlus: Boolean): Observable<Int> {
            return if (hasTradPlus) {
                TradPlusSdkBase.hasTradPlus()
                    .flatMap { TradPlusNativeAds.fetchNativeAd(JTApp.context, nativeTabTier4Id, trackFrom) }
                    .onErrorReturnItem(false)
                    .map { result -> tierWeight256(result) }
            } else {
                Observable.just(-256)
            }
        }

        /**
         * Exceptions.propagate rethrows the ErrorCodeException so the enclosing map step fails.
         * The caller's onErrorReturnItem then maps that failure to a failed tier.
         */
        private fun requireNativeLaunchTier1Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native launch tier1 is empty"))
            return id
        }

        private fun loadNativeLaunchTier1(trackFrom: String, id: String) =
            NativeAdLoader4.load(JTApp.context, id, trackFrom)

        private fun requireNativeLaunchTier2Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native launch tier2 is empty"))
            return id
        }

        private fun loadNativeLaunchTier2(trackFrom: String, id: String) =
            NativeAdLoader3.load(JTApp.context, id, trackFrom)

        private fun requireNativeLaunchTier3Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native launch tier3 is empty"))
            return id
        }

        private fun loadLaunchTier3(trackFrom: String, id: String) =
            SecondaryNativeAdLoader.load(JTApp.context, id, trackFrom)

        private fun requireNativeLaunchTier4Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native launch tier4 is empty"))
            return id
        }

        private fun loadNativeLaunchTier4(trackFrom: String, id: String) =
            NativeAdLoader2.load(JTApp.context, id, trackFrom)

        private fun requireNativeLaunchTier5Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native launch tier5 is empty"))
            return id
        }

        private fun loadNativeLaunchTier5(trackFrom: String, id: String) =
            NativeAdLoader.load(JTApp.context, id, trackFrom)

        private fun requireNativeTabTier1Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native tab tier1 is empty"))
            return id
        }

        private fun loadNativeTabTier1(trackFrom: String, id: String) =
            NativeBiddingLoader.load(JTApp.context, id, trackFrom)

        private fun requireNativeTabTier2Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native tab tier2 is empty"))
            return id
        }

        private fun loadNativeTabTier2(trackFrom: String, id: String) =
            NativeAdRequestManager.load(JTApp.context, id, trackFrom)

        private fun requireNativeTabTier3Id(id: String): String {
            if (id.isEmpty()) throw Exceptions.propagate(ErrorCodeException("native tab tier3 is empty"))
            return id
        }

        private fun loadNativeTabTier3(trackFrom: String, id: String) =
            NativeAdManager.load(JTApp.context, id, trackFrom)

        /**
         * Each result, positive or negative, is removed from the pending total by its absolute
         * value, and only positive results add to the loaded total. For example, launch tier 3
         * failing lowers remaining by 0x1000 and leaves loaded unchanged.
         */
        private fun countDownLoaded(
            remainingWeight: AtomicInteger,
            loadedWeight: AtomicInteger,
            result: Int
        ) {
            remainingWeight.getAndAdd(-abs(result))
            if (result > 0) {
                loadedWeight.getAndAdd(result)
            }
        }

        // True once the loaded tiers outrank every tier still pending
        private fun hasMoreLoaded(
            loadedWeight: AtomicInteger,
            remainingWeight: AtomicInteger
        ): Boolean {
            // The comparison is strict. Each weight is sixteen times the next, and each tier
            // contributes once, so any loaded tier exceeds the sum of all lower tiers (0x10000 >
            // 0x1111). A pending higher tier keeps the result false.
            return loadedWeight.get() > remainingWeight.get()
        }

        private fun recoverNativeAd(
            loadedWeight: AtomicInteger,
            t: Throwable
        ): Observable<Boolean> {
            // Reached on timeout, on firstOrError completing without a match, or on any other
            // upstream error. If any tier has loaded, even one still outranked by a pending tier,
            // the call succeeds with true; otherwise the original error passes through. Once every
            // tier has reported, remaining is zero, so completing without a match means nothing
            // loaded.
            return if (loadedWeight.get() > 0) Observable.just(true) else Observable.error(t)
        }

        /**
         * Tier weights run in powers of sixteen from 0x100000 down to 1. The sign carries the
         * outcome, positive for loaded and negative for failed, and the magnitude carries the
         * rank.
         */
        private fun tierWeight1048576(result: Boolean): Int {
            return if (result) 0x100000 else -0x100000
        }

        private fun tierWeight65536(result: Boolean): Int {
            return if (result) 0x10000 else -0x10000
        }

        private fun tierWeight4096(result: Boolean): Int {
            return if (result) 0x1000 else -0x1000
        }

        private fun tierWeight256(result: Boolean): Int {
            return if (result) 0x100 else -0x100
        }

        private fun tierWeight16(result: Boolean): Int {
            return if (result) 0x10 else -0x10
        }

        private fun tierWeight1(result: Boolean): Int {
            return if (result) 1 else -1
        }
    }
}
