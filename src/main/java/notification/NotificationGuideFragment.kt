/*
 * Guides the user to turn on app notifications and then leaves the guide in a way that depends on
 * the host screen. When the view is created it checks whether notifications are on. If they are
 * not, it asks for the notification permission on Android 13 and later, or shows the settings
 * guide on older versions. The Continue button checks again and either moves on or asks again,
 * which can mean opening system settings. The two flags permissionDenied and notificationsEnabled
 * decide the button text, whether the guide section is shown and whether the skip item is visible.
 * onSupportVisible updates them when the user comes back.
 */
package notification

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import app.binding2.ViewBindingDelegate
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.guide.ThemeGuideFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.settings.appicon.JTAppIconGuideSupportFragment
import com.zenrimex.cyvabex.ui.login.JTLoginSupportActivity
import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity
import com.zenrimex.cyvabex.vip.JTVipPurchaseSupportActivity
import app.databinding.NotificationGuideBinding
import app.errors.ErrorCodeException
import app.event.ConnectivityEvent
import app.ringtone.ContextRx
import resources.LayoutIds
import resources.ResourceIds
import app.res.StringIds
import account.EventBus
import account.ViewClickObservables
import app.util2.ActivityUtil
import util.PermissionHelper
import app.util2.SdkVersion

class NotificationGuideFragment : BaseLayoutFragment2(LayoutIds.fragment_support_notification_guide) {

    companion object {
        // Set once the guide's view has been created
        private var isShown: Boolean = false

        fun hasShownGuide(): Boolean {
            return isShown
        }
        fun hasShown(): Boolean = hasShownGuide()
        /**
         * newInstance writes these keys and the lazy fields read them back, so the defaults in
         * both places must match.
         */
        private const val ARG_CAN_GO_BACK = "arg_can_go_back"
        private const val ARG_SHOW_SKIP = "arg_show_skip"
        private const val ARG_SIGN_UP_LOGIN = "arg_sign_up_login"
        /**
         * Menu item id that the prepare step looks up again; the item shows the skip string and
         * calls goNext.
         */
        private const val MENU_ID_CONTINUE = Menu.FIRST + 1

        fun newInstance(
            canGoBack: Boolean = false,
            showSkip: Boolean = true,
            signUpLogin: Boolean = true,
        ): NotificationGuideFragment {
            val fragment = NotificationGuideFragment()
            fragment.arguments = bundleOf(
                ARG_CAN_GO_BACK to canGoBack,
                ARG_SHOW_SKIP to showSkip,
                ARG_SIGN_UP_LOGIN to signUpLogin,
            )
            return fragment
        }
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getSupportHideSoftInput(): Boolean = false

    override fun getClassName(): String = "JTNotificationGuideSupportFragment"

    override fun getTrackFrom(): String = ""

    private val binding: NotificationGuideBinding by ViewBindingDelegate()
    /**
     * True once the system dialog will no longer show, or on the first pass before Android 13;
     * refreshUi then shows the go-to-settings layout.
     */
    private var permissionDenied = false
    /**
     * Null until the first check or permission result, so onSupportVisible does nothing and the
     * skip item stays hidden (null == false is false).
     */
    private var notificationsEnabled: Boolean? = null
    private val notificationGuideInfo: NotificationKind by lazy { ProHelper.getInstance().notificationGuideInfo }

    private val canGoBack: Boolean by lazy { requireArguments().getBoolean(ARG_CAN_GO_BACK, false) }
    private val showSkip: Boolean by lazy { requireArguments().getBoolean(ARG_SHOW_SKIP, true) }
    private val signUpLogin: Boolean by lazy { requireArguments().getBoolean(ARG_SIGN_UP_LOGIN, true) }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Never cleared in this class, so hasShownGuide stays true for the rest of the process once any
        // instance has shown its view.
        isShown = true
        setupViews()
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            notificationsEnabled = true
            permissionDenied = false
            refreshUi()
        } else {
            // first = true makes a denial only update the screen; it never jumps straight to
            // settings.
            requestPermissionOrNext(true)
        }
        // Bound to DESTROY_VIEW so the click subscription ends with the view and does not touch a
        // dead binding.
        ViewClickObservables.throttledClicks(binding.tvContinue)
                .doOnNext { onContinueClicked() }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    @Suppress("RemoveRedundantQualifierName")
    private fun setupViews() = binding.run {
        // No back: the icon is removed. Back but no skip: a back arrow is shown. Back with skip:
        // the toolbar's icon is left unchanged.
        if (!canGoBack) {
            toolbar.navigationIcon = null
        } else if (!showSkip) {
            toolbar.navigationIcon =
                    ActivityUtil.getDrawable(this@NotificationGuideFragment, ResourceIds.ic_back)
        }
        tvDescription.text = getString(StringIds.notification_guide_message, getString(StringIds.app_name))
        ivIcon.setImageResource(notificationGuideInfo.iconRes())
        ivPreview.setImageResource(notificationGuideInfo.imageRes(requireContext()))
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        val item = menu.add(0, MENU_ID_CONTINUE, 0, StringIds.skip)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        ActivityUtil.setOnMenuItemClick(this, item) { goNext() }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onPrepareOptionsMenuSupport(menu: Menu) {
        // The item shows only when notificationsEnabled is exactly false; while the first request
        // on Android 13+ is pending it is still null, so the item is hidden.
        menu.findItem(MENU_ID_CONTINUE).isVisible = showSkip && notificationsEnabled == false
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Example: the user turns notifications on in settings and returns. The stored value false
        // differs from the system's true, so it flips to true, the skip item hides and the button
        // reads Continue again, even though permissionDenied stays set.
        if (notificationsEnabled != null && notificationsEnabled != NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            notificationsEnabled = !notificationsEnabled!!
            invalidateOptionsMenuSupport()
            refreshUi()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs on every view teardown, whether or not notifications were turned on.
        SettingsUtil.syncNotificationSetting(requireContext())
    }

    private fun refreshUi() = binding.run {
        tvContinue.visibility = View.VISIBLE
        // A denial alone is not enough; the guide also hides as soon as notifications are known to
        // be on.
        if (permissionDenied && notificationsEnabled != true) {
            tvContinue.text = getString(StringIds.go_to_settings)
            tvGuideTitle.visibility = View.VISIBLE
            clGuideContainer.visibility = View.VISIBLE
            ivGuide.setImageResource(notificationGuideInfo.guideImageRes())
        } else {
            tvContinue.text = getString(StringIds.btn_continue)
            tvGuideTitle.visibility = View.GONE
            clGuideContainer.visibility = View.GONE
        }
    }

    @SuppressLint("CheckResult")
    private fun requestPermissionOrNext(first: Boolean = false) {
        if (SdkVersion.isAtLeastTiramisu()) {
            // Read before the request because the system can change this value once the dialog is
            // answered; handlePermissionResult compares it with the value after.
            val shouldShowRequestPermissionRationale = PermissionHelper.shouldShowRationale(
                    requireActivity(), Manifest.permission.POST_NOTIFICATIONS
            )
            com.tbruyelle.rxpermissions3.RxPermissions(this@NotificationGuideFragment)
                    .requestEach(Manifest.permission.POST_NOTIFICATIONS)
                    .doOnNext {
                        result -> handlePermissionResult(first, shouldShowRequestPermissionRationale, result)
                    }
                    .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                    .subscribe()
        } else {
            // Before Android 13 there is no runtime permission, so the first pass only shows the
            // guide and later Continue clicks open settings.
            if (first) {
                permissionDenied = true
                notificationsEnabled = false
                refreshUi()
            } else {
                requestNotificationPermission()
            }
        }
    }

    // Opens the system settings and re-checks the notification state once the user returns
    @SuppressLint("CheckResult")
    private fun requestNotificationPermission() {
        // Only the first ConnectivityEvent counts; zipWith waits for it and then reads the
        // notification state.
        val result = EventBus.toObservable(ConnectivityEvent::class.java).firstElement().toObservable()
        // startNotificationSettings runs right here, as the Observable is built, not when it is
        // subscribed.
        val init = io.reactivex.rxjava3.core.Observable.just(ContextRx.startNotificationSettings(requireContext()))
                .map { startResultOk: Boolean ->
                    if (!startResultOk) {
                        // An error here is replaced with false below, so a settings screen that
                        // fails to open ends in the denied layout.
                        throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(ErrorCodeException("can't start settings"))
                    }
                    true
                }
        // Any error, including one from the final check, becomes false.
        result.zipWith(init) { _: ConnectivityEvent, _: Boolean ->
            NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        }.onErrorReturnItem(false)
                .doOnNext { enabled: Boolean ->
                    if (enabled) {
                        goNext()
                    } else {
                        notificationsEnabled = false
                        permissionDenied = true
                        refreshUi()
                    }
                }
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
    }

    private fun handlePermissionResult(first: Boolean, shouldShowRequestPermissionRationale: Boolean, result: com.tbruyelle.rxpermissions3.Permission) {
        // Granted leaves the guide at once; no flags change.
        if (result.granted) {
            goNext()
            return
        }
        notificationsEnabled = false
        // After a denial, a false rationale flag means the system dialog will not show again, so
        // the guide points to settings.
        permissionDenied = !result.shouldShowRequestPermissionRationale
        // First call: only update the menu and screen. Later call with both rationale flags false,
        // as when the dialog was already blocked: open settings. Otherwise only refresh.
        if (first) {
            invalidateOptionsMenuSupport()
            refreshUi()
        } else if (!result.shouldShowRequestPermissionRationale && !shouldShowRequestPermissionRationale) {
            requestNotificationPermission()
        } else {
            refreshUi()
        }
    }

    private fun onContinueClicked() {
        // Checks the system state at click time, so enabling notifications elsewhere lets Continue
        // move on at once.
        if (NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
            goNext()
        } else {
            requestPermissionOrNext()
        }
    }

    private fun goNext() {
        // The host activity is checked first; the fragment stack is used only when none of these
        // three hosts match.
        if (activity is JTSignUpSupportActivity) {
            (activity!! as JTSignUpSupportActivity).setResultAndFinish(trackFromPath)
        } else if (activity is JTLoginSupportActivity) {
            (activity!! as JTLoginSupportActivity).finishWithTrackPath(trackFromPath)
        } else if (activity is JTVipPurchaseSupportActivity) {
            // signUpLogin comes from the arguments and chooses between starting sign-up or login
            // and simply finishing.
            if (signUpLogin) {
                (activity!! as JTVipPurchaseSupportActivity).startSignUpLogin()
            } else {
                (activity!! as JTVipPurchaseSupportActivity).finish()
            }
        } else {
            // In a fragment stack, the theme guide comes first, then the app icon guide, and
            // otherwise only this fragment is popped.
            val themeGuideFragment = findFragment(ThemeGuideFragment::class.java)
            if (themeGuideFragment != null) {
                popTo(ThemeGuideFragment::class.java, true)
                return
            }

            val appIconGuideFragment = findFragment(JTAppIconGuideSupportFragment::class.java)
            if (appIconGuideFragment != null) {
                popTo(JTAppIconGuideSupportFragment::class.java, true)
                return
            }

            pop()
        }
    }

    override fun onBackPressedSupport(): Boolean {
        // Back is consumed while going back is not allowed
        return !canGoBack || super.onBackPressedSupport()
    }

}
