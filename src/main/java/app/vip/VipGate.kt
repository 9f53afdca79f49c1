package app.vip

import account.store.AppSettings
import app.discount.DiscountReminder
import app.profile.ProfileHelper
import app.system.AppUtils
import app.util2.LogUtil
import app.util2.StoreChannel
import billing.PurchaseInfo
import com.zenrimex.cyvabex.bean.GameListBean
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.PurchaseEventDraft
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.utils.setPurchaseUpdated
import com.cyvabex.view.CustomGeneralRadioButtonPreference
import jd.TimestampSync
import app.ringtone.Ringtone
import app.kids.UserTypeUtils
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import sticker.StickerItem
import sticker.catalog.Sticker
import task.queue.ThemeStyle
import java.util.concurrent.TimeUnit

object VipGate {
    /**
     * Drafts waiting for server confirmation. post skips equal entries, and confirmation or
     * clearMatching removes them.
     */
    private val pendingPurchases = ArrayList<PurchaseEventDraft>()

    /**
     * Counter raised by [acquire] and lowered by [release].
     */
    private var openCount = 0

    /**
     * Return whether bind phone feature should be granted.
     */
    @JvmStatic
    fun canBindPhone(): Boolean {
        // Custom channels grant binding to everyone. Changing the bound phone still needs VIP or
        // trial.
        val b = StoreChannel.isCustomChannel() || isVipOrTrial
        if (b) LogUtil.debug("JTVip", "bind phone is granted")
        else LogUtil.debug("JTVip", "bind phone is not granted")
        return b
    }

    /**
     * Return whether changing the bound phone should be granted.
     */
    @JvmStatic
    fun canChangeBindPhone(): Boolean {
        val b = isVipOrTrial
        if (b) LogUtil.debug("JTVip", "change bind phone is granted")
        else LogUtil.debug("JTVip", "change bind phone is not granted")
        return b
    }

    /**
     * Return whether binding a phone is required.
     */
    @JvmStatic
    fun needsBindPhone(): Boolean {
        // Binding is required only in normal mode outside custom channels, and only when no user
        // is logged in or the user is not VIP.
        return StoreChannel.isNormalMode() && !StoreChannel.isCustomChannel() &&
                (AppSettings.getLoggedUser().isEmpty() || !isVip)
    }

    /**
     * Return whether Call record feature should be granted.
     */
    @JvmStatic
    fun canRecordCall(): Boolean {
        val b = isVip
        if (b) LogUtil.debug("JTVip", "Call record is granted")
        else LogUtil.debug("JTVip", "Call record is not granted")
        return b
    }

    /**
     * Return whether Call game feature should be granted.
     */
    @JvmStatic
    fun canPlayGame(game: GameListBean): Boolean {
        // Free games skip the check and the logging.
        if (!game.isNeedPremium) return true
        val b = isVip
        if (b) LogUtil.debug("JTVip", "Call game is granted")
        else LogUtil.debug("JTVip", "Call game is not granted")
        return b
    }

    /**
     * Return whether Call Sticker feature should be granted.
     */
    @JvmStatic
    fun canUseSticker(sticker: StickerItem): Boolean {
        if (!sticker.isPremiumResource) return true
        // A premium sticker is also granted when its own reward value holds a future expiry, so
        // single items can be unlocked without VIP.
        val b = isVip || ResourceKeys.isFutureExpiry(
            JTProfileManager.getInstance().getRewardValue(
                ResourceKeys.keyOfItem(sticker)
            )
        )
        if (b) LogUtil.debug("JTVip", "Call sticker is granted")
        else LogUtil.debug("JTVip", "Call sticker is not granted")
        return b
    }

    @JvmStatic
    fun canUseImSticker(sticker: Sticker): Boolean {
        if (!sticker.isNeedPremium) return true
        val b = isVip || ResourceKeys.isFutureExpiry(
            JTProfileManager.getInstance().getRewardValue(
                ResourceKeys.keyOf(sticker)
            )
        )
        if (b) LogUtil.debug("JTVip", "IM sticker is granted")
        else LogUtil.debug("JTVip", "IM sticker is not granted")
        return b
    }

    /**
     * Return whether ringtone resources should be granted.
     */
    @JvmStatic
    fun canUseRingtone(ringtone: Ringtone): Boolean {
        // Ringtones without flag 8 are always granted.
        if (!AppUtils.hasFlag(ringtone.flag, 8)) return true
        val b = isVip || ResourceKeys.isFutureExpiry(
            JTProfileManager.getInstance().getRewardValue(
                ResourceKeys.ringtoneKey(ringtone)
            )
        )
        if (b) LogUtil.debug("JTVip", "ringtone is granted")
        else LogUtil.debug("JTVip", "ringtone is not granted")
        return b
    }

    /**
     * Return whether the theme should be granted.
     */
    @JvmStatic
    fun canUseTheme(themeBean: ThemeStyle): Boolean {
        if (!themeBean.isAnimated) return true
        val b = isVip || ResourceKeys.isFutureExpiry(
            JTProfileManager.getInstance().getRewardValue(
                ResourceKeys.themeKey(themeBean)
            )
        )
        if (b) LogUtil.debug("JTVip", "theme is granted")
        else LogUtil.debug("JTVip", "theme is not granted")
        return b
    }

    /**
     * Return whether Kids Tube feature should be granted.
     */
    @JvmStatic
    fun hasKidsTubeAccess(): Boolean {
        val b = isVip
        if (b) LogUtil.debug("JTVip", "kids tube is granted")
        else LogUtil.debug("JTVip", "kids tube is not granted")
        return b
    }

    /**
     * Return whether large meeting should be granted.
     */
    @JvmStatic
    fun canUseLargeMeeting(): Boolean {
        val b = isVip
        if (b) LogUtil.debug("JTVip", "large meeting is granted")
        else LogUtil.debug("JTVip", "large meeting is not granted")
        return b
    }

    /**
     * Return whether user has VIP membership.
     */
    @JvmStatic
    @get:JvmName("getIsVip")
    val isVip: Boolean
        get() {
            // Order matters. Any active profile wins even in family mode. Otherwise family mode
            // denies, and education VIP is checked before mode. Kids mode relies only on kids VIP,
            // and premium or plus counts only in other modes.
            if (ProfileHelper.isAnyActive()) return true
            return if (StoreChannel.isFamilyMode()) false else if (EducationVipState.isActive()) {
                true
            } else if (StoreChannel.isKidsMode()) {
                UserTypeUtils.isKidsVip()
            } else PremiumVipState.isActive() || PlusVipState.isActive()
        }

    /**
     * Return whether [CustomGeneralRadioButtonPreference] with detail visible should be granted.
     */
    @JvmStatic
    fun canUseGeneralPreference(preference: CustomGeneralRadioButtonPreference): Boolean {
        // Preferences without visible detail are always allowed.
        if (!preference.isDetailVisible) return true
        return isVip
    }

    /**
     * Return whether user is in VIP or trial mode.
     */
    @JvmStatic
    val isVipOrTrial: Boolean
        get() = isVip ||
                StoreChannel.isNormalMode() && VipPurchaseHelper.hasActiveOutCall() ||
                StoreChannel.isKidsMode() && VipPurchaseHelper.isVipValid

    /**
     * Return whether is a valid period for VIP promotion display.
     */
    @JvmStatic
    val isValidPeriodForVipPromo: Boolean
        get() {
            // Promotion is suppressed while a discount window is open.
            if (DiscountReminder.isWithinDiscountWindow()) return false
            // signUpDate is in seconds and is scaled by 1000 to compare with server milliseconds.
            // Example: signed up 30 h ago with one guide already shown 25 h ago gives true. Within
            // the first 48 h, a count of 0 also gives true. Kids mode additionally allows a
            // showing whenever 3 days have passed since the last one. An unset signUpDate of 0
            // blocks the sign-up path.
            val timeMs = TimestampSync.getServerTime2()
            val p = JTProfileManager.getInstance()
            return if (StoreChannel.isKidsMode() || StoreChannel.isNormalMode()) {
                val count = p.vipGuideShowCount
                p.signUpDate > 0 && (timeMs - p.signUpDate * 1000 < TimeUnit.DAYS.toMillis(2) && (count == 0 || count == 1 && timeMs - p.vipGuideShowTime > TimeUnit.DAYS.toMillis(
                    1
                ))) || StoreChannel.isKidsMode() && timeMs - p.vipGuideShowTime > TimeUnit.DAYS.toMillis(
                    3
                )
            } else false
        }

    @JvmStatic
    fun acquire() {
        openCount++
    }

    @JvmStatic
    fun release() {
        openCount--
    }

    @JvmStatic
    fun isLaunched(): Boolean {
        return openCount > 0
    }

    private fun verifyPurchase(info: PurchaseEventDraft): ObservableSource<Boolean> {
        // A confirmed draft is dropped from the pending list and the purchase-updated flag is set.
        return VipPurchaseHelper.purchaseVip(
            info.toPurchaseEvent(), PurchaseManager.purchaseSource()
        )
            .doOnNext { onPurchaseConfirmed(info, it) }
            .map { alwaysTrue(it) }.onErrorReturnItem(false)
    }

    @JvmStatic
    val pendingPurchasesObservable: Observable<Boolean>
        get() = Observable.fromIterable(pendingPurchases).flatMap { verifyPurchase(it) }.toList().toObservable()
            .map { alwaysTrue(it) }

    @JvmStatic
    fun hasPending(): Boolean = pendingPurchases.isNotEmpty()

    private fun onPurchaseConfirmed(info: PurchaseEventDraft, response: PurchaseResponse) {
        pendingPurchases.remove(info)
        setPurchaseUpdated(true)
    }

    @JvmStatic
    fun post(info: PurchaseEventDraft) {
        // Duplicates are judged by equals, so re-adding the same draft is a no-op.
        if (pendingPurchases.contains(info)) return
        pendingPurchases.add(info)
    }

    @JvmStatic
    fun removePending(info: PurchaseEventDraft) {
        pendingPurchases.remove(info)
    }

    @JvmStatic
    fun clearMatching(info: PurchaseInfo) {
        // A match needs product, order and token all equal, and only the first match is removed.
        // Returning right after removal also stops iterating the list that was just changed.
        for (pending in pendingPurchases) {
            if (pending.purchaseInfo.productId == info.productId &&
                pending.purchaseInfo.orderId == info.orderId &&
                pending.purchaseInfo.purchaseToken == info.purchaseToken
            ) {
                removePending(pending)
                setPurchaseUpdated(true)
                return
            }
        }
    }

    private fun <T> alwaysTrue(o: T): Boolean = true

    /** [isVip] in the call form that callers use. */
    @JvmStatic
    fun isVip(): Boolean = isVip

    /** Ads are shown to members without VIP. */
    @JvmStatic
    fun isAdEnabled(): Boolean = !isVip

    /** Members and those on trial skip the benefit guide. */
    @JvmStatic
    fun isGranting(): Boolean = isVipOrTrial

    /** The members above under the names that other callers use. */
    @JvmStatic
    fun shouldShowPromo(): Boolean = isValidPeriodForVipPromo

    @JvmStatic
    fun isAvailable(): Boolean = isValidPeriodForVipPromo

    /** The sign-up page's check: a purchase made before signing up waits for refresh to verify it. */
    @JvmStatic
    fun isEnabled(): Boolean = hasPending()

    @JvmStatic
    fun refresh(): Observable<Boolean> = pendingPurchasesObservable
}
