/*
 * Shows a grid of app icons, previews the one picked, and on confirm switches the launcher icon
 * and then leaves the guide. An item click goes to selectIcon, which sets the adapter's checked
 * position and the preview image. The change button drives onChangeIconClick, which either
 * finishes at once when the picked icon is already active or goes through showGuideThenChange,
 * where icons that need VIP run a purchase flow first. Every outcome ends in scheduleDismiss and
 * finishGuide, which route to the notification guide, the host activity's next step, or a pop of
 * the back stack.
 */
package com.zenrimex.cyvabex.settings.appicon

import account.Schedulers
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding4.view.clicks
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.guide.ThemeGuideFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportAppIconGuideBinding
import com.trello.rxlifecycle4.android.FragmentEvent
import app.dialog2.ConfirmDialog
import app.analytics.events.AppIconEvents
import app.analytics.events.PayTracker
import app.icon.JTAppIcon
import io.reactivex.rxjava3.core.Observable
import notification.NotificationGuideFragment
import account.store.AppSettings
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.StoreChannel
import util.isManufacturerAllowed
import app.binding2.ViewBindingDelegate
import app.vip.BenefitGuideLauncher
import app.vip.VipGate
import java.util.concurrent.TimeUnit

class JTAppIconGuideSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_app_icon_guide),
    BaseQuickAdapter.OnItemClickListener {

    private val binding: FragmentSupportAppIconGuideBinding by ViewBindingDelegate()
    /**
     * The same list backs the adapter, so an index from indexOfFirst here is also an adapter
     * position.
     */
    private val appIconList = ProHelper.getInstance().getAppIconList()
    private val adapter = JTAppIconSupportFragment.JTAppIconAdapter(appIconList)
    /**
     * Defaults to false when the argument is absent; newInstance always sets the arguments, so
     * requireArguments has something to read.
     */
    private val canGoBack by lazy { requireArguments().getBoolean(GUIDE_ARG_CAN_GO_BACK, false) }
    private val purchaseFrom by lazy { PayTracker.formatFrom("appIcon", requireArguments().getString(GUIDE_ARG_FROM, "signup")) }
    /**
     * Read once, on first use in onViewCreatedSupport, so the button label does not follow later
     * permission changes; finishGuide checks the permission again.
     */
    private val notificationsDisabled by lazy { !NotificationManagerCompat.from(requireContext()).areNotificationsEnabled() }

    override fun getSupportToolbar() = binding.toolbar

    override fun getSupportHideSoftInput() = false

    override fun getClassName() = "JTAppIconGuideSupportFragment"

    override fun onBackPressedSupport(): Boolean {
        // When canGoBack is false this returns true, which consumes the back press so the guide
        // cannot be left that way.
        return !canGoBack || super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppIconEvents.trackIconPage(purchaseFrom)
        // Storing the current version makes shouldShowGuide return false afterwards, because it
        // needs the constant to be strictly greater than the stored value.
        AppSettings.putInt("key_app_icon_guide_version", APP_ICON_GUIDE_VERSION)
        JTProfileManager.getInstance().markVipGuideShown()
        // The count only moves from 0 to 1, so repeated visits never raise it further.
        if (JTProfileManager.getInstance().getVipGuideShowCount() == 0) {
            JTProfileManager.getInstance().incrementVipGuideShowCount()
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        
        if (!canGoBack) {
            // Hides the toolbar back arrow to match the blocked back press.
            binding.toolbar.navigationIcon = null
        }
        
        adapter.apply {
            setOnItemClickListener(this@JTAppIconGuideSupportFragment)
            bindToRecyclerView(binding.appIconRecyclerView)
        }
        // Preselects the icon whose component matches the one currently active.
        selectIcon(appIconList.indexOfFirst { it.component == AppSettings.getAppIconComponent() })
        if (notificationsDisabled) {
            binding.changeIcon.setText(R.string.enableNotification)
        }
        // Binding to DESTROY_VIEW ends the click subscription with the view, so clicks never reach
        // a released binding.
        binding.changeIcon.clicks().doOnNext { onChangeIconClick() }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    override fun onDestroyView() {
        // The adapter is a field that outlives the view; detaching it here lets the old
        // RecyclerView be released.
        binding.appIconRecyclerView.adapter = null
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectIcon(position)
    }

    private fun onChangeIconClick() {
        // This is the icon selected in the grid, which is not necessarily the active one.
        val age = adapter.checkedItem
        // The track id is zero-padded to two digits, e.g. trackId 3 gives "kids-03" in kids mode
        // or "cyvabex-03" otherwise.
        val from = if (StoreChannel.isKidsMode()) "kids-%02d" else "cyvabex-%02d"
        val appIconTrack = String.format(from, age.trackId)

        AppIconEvents.trackIconClick(appIconTrack, purchaseFrom)

        // An already active icon counts as a success and closes the guide at once, with no change
        // and no delay.
        if (age.component == AppSettings.getAppIconComponent()) {
            AppIconEvents.trackIconSuccess(appIconTrack, purchaseFrom)
            scheduleDismiss()
        } else {
            showGuideThenChange(age, appIconTrack)
        }
    }

    private fun selectIcon(position: Int) {
        adapter.checkedPosition = position
        // The preview uses previewIconResId, while the success message later uses appIconResId.
        binding.appIcon.setImageResource(adapter.getItem(position)!!.previewIconResId)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutHeights()
    }

    private fun updateLayoutHeights() {
        var shouldUpdate: Boolean
        var layoutParams: ConstraintLayout.LayoutParams

        // The percent comes from a string resource, so it can differ per configuration qualifier;
        // toFloat throws if the text is not a number.
        val heightTarget = getString(R.string.appIconGuideSpacePercent).toFloat()
        layoutParams = binding.topSpace.layoutParams as ConstraintLayout.LayoutParams
        // Layout params are only reassigned when the value differs, which avoids a needless
        // relayout.
        shouldUpdate = layoutParams.matchConstraintPercentHeight != heightTarget
        if (shouldUpdate) {
            layoutParams.matchConstraintPercentHeight = heightTarget
            binding.topSpace.layoutParams = layoutParams
        }

        layoutParams = binding.bottomSpace.layoutParams as ConstraintLayout.LayoutParams
        shouldUpdate = layoutParams.matchConstraintPercentHeight != heightTarget
        if (shouldUpdate) {
            layoutParams.matchConstraintPercentHeight = heightTarget
            binding.bottomSpace.layoutParams = layoutParams
        }

        // The icon area takes its own percent, separate from the two spacers.
        val heightTargetFull = getString(R.string.appIconGuideIconPercent).toFloat()
        shouldUpdate = (binding.iconSpace.layoutParams as ConstraintLayout.LayoutParams).matchConstraintPercentHeight != heightTargetFull
        if (shouldUpdate) {
            layoutParams = binding.iconSpace.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.matchConstraintPercentHeight = heightTargetFull
            binding.iconSpace.layoutParams = layoutParams
        }
    }

    private fun showGuideThenChange(age: JTAppIcon, appIconTrack: String) {
        // Free icons, or any icon for a VIP user, change directly and are tracked as a success
        // rather than a purchase.
        if (!age.requestVip || VipGate.isVip) {
            changeAppIcon(age, appIconTrack, false)
            return
        }

        // The purchase flow is tagged with the "guide" origin, not with purchaseFrom.
        val purchaseTrack = PayTracker.formatFrom("appIcon", "guide")

        BenefitGuideLauncher(this)
            .createFlowWithPurchaseOptions(purchaseTrack)
            .doOnNext { result ->
                if (result.code == Activity.RESULT_OK) {
                    changeAppIcon(age, appIconTrack, true)
                } else {
                    // On any result other than RESULT_OK the selection reverts to the active icon,
                    // so the grid and preview match what the launcher shows.
                    AppIconEvents.trackIconCancel(appIconTrack, purchaseFrom)
                    val index = appIconList.indexOfFirst { it.component == AppSettings.getAppIconComponent() }
                    selectIcon(index)
                }
            }
            .subscribe()
    }

    private fun changeAppIcon(age: JTAppIcon, appIconTrack: String, isPurchase: Boolean) {
        try {
            // The current and target components are both passed; any Throwable from the switch
            // lands in the catch below.
            JTAppIconSupportFragment.changeAppIcon(requireContext(), AppSettings.getAppIconComponent(), age.component)
            val message = getString(R.string.appIconSetSuccess, getString(R.string.theme))
            MessageUtils.showMessage(message, age.appIconResId)
            if (isPurchase) {
                AppIconEvents.trackIconPurchase(appIconTrack, purchaseFrom)
            } else {
                AppIconEvents.trackIconSuccess(appIconTrack, purchaseFrom)
            }
            // After a real change, dismissal waits so the success message stays visible before the
            // guide closes.
            scheduleDismiss(true)
        } catch (e: Throwable) {
            LogUtil.error(getClassName(), "change app icon fail:" + e.message)
            AppIconEvents.trackIconFailure(appIconTrack, purchaseFrom)
            // The dialog cannot be cancelled, so the guide only closes after the user confirms.
            ConfirmDialog.Builder(this)
                .setMessage(getString(R.string.appIconTypeChangeFail))
                .setConfirmText(getString(R.string.iKnow))
                .setCancelable(false)
                .build()
                .observe()
                .doOnNext { scheduleDismiss() }
                .subscribe()
        }
    }

    private fun scheduleDismiss(isIconChanged: Boolean = false) {
        if (!isIconChanged) {
            finishGuide()
            return
        }
        // The delay is one second; observeOn moves finishGuide onto the main-thread scheduler, and
        // binding to DESTROY_VIEW drops the timer if the view goes first.
        Observable.timer(1, TimeUnit.SECONDS)
            .observeOn(Schedulers.factory.mainThread())
            .doOnNext { finishGuide() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun finishGuide() {
        // Notifications are checked fresh here. If they are off, the notification guide opens
        // instead, with supportLogin true for signup or VIP purchase hosts.
        if (!NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            val supportLogin = activity is JTSignUpSupportActivity || activity is JTVipPurchaseSupportActivity
            start(NotificationGuideFragment.newInstance(supportLogin))
            return
        }

        // Each known host activity takes over navigation itself; any other host falls through to
        // back-stack handling.
        when (val activity = activity) {
            is JTSignUpSupportActivity -> {
                activity.goNext(trackFromPath)
                return
            }

            is JTLoginSupportActivity -> {
                activity.goHome(trackFromPath)
                return
            }

            is JTVipPurchaseSupportActivity -> {
                activity.goVipHome()
                return
            }
        }

        // If a ThemeGuideFragment is in the stack, popTo is called with it and true; otherwise
        // only this fragment is popped.
        if (findFragment(ThemeGuideFragment::class.java) != null) {
            popTo(ThemeGuideFragment::class.java, true)
        } else {
            pop()
        }
    }

    override fun getTrackFrom() = ""

    companion object {
        fun shouldShowGuide(): Boolean {
            // Example: with a stored value of 0 and a constant of 241214, the guide shows, given
            // that canShowGuide passes; after onCreate stores 241214, 241214 > 241214 is false.
            // Raising the constant makes it show again.
            return canShowGuide() && APP_ICON_GUIDE_VERSION > AppSettings.getIntOrDefault("key_app_icon_guide_version", 0)
        }

        /**
         * Gives the same result as shouldShowGuide.
         */
        fun shouldShow() = shouldShowGuide()

        /**
         * Also gives the same result as shouldShowGuide.
         */
        fun isGuideRequired() = shouldShowGuide()

        fun canShowGuide(): Boolean {
            // Both kids mode and an allowed manufacturer are needed.
            return StoreChannel.isKidsMode() && isManufacturerAllowed()
        }

        /**
         * These defaults match the fallbacks used when the lazy properties read the arguments.
         */
        fun newInstance(canGoBack: Boolean = false, from: String = "signup"): JTAppIconGuideSupportFragment {
            return JTAppIconGuideSupportFragment().apply {
                arguments = bundleOf(
                    GUIDE_ARG_CAN_GO_BACK to canGoBack,
                    GUIDE_ARG_FROM to from,
                )
            }
        }

        private const val APP_ICON_GUIDE_VERSION = 241214
        private const val GUIDE_ARG_CAN_GO_BACK = "arg_can_go_back"
        private const val GUIDE_ARG_FROM = "arg_from"
    }
}
