/*
 * Hosts the home screen as either a single pane, where the tab fragment is also the navigation
 * root, or a locked two-pane sliding layout whose right side is a separate root. Navigation
 * bundles carrying a fragment class and optional data are held in pendingArguments until the root
 * fragment's view exists. Once it does, the class is instantiated reflectively and pushed onto the
 * root or onto this fragment. On first visibility one startup guide or benefit flow runs,
 * coordinated through firstVisible, launchFlow and refreshPending. When the delegate reports state
 * 16, loadStartupData restores purchases, refreshes group and VIP data, resends failed call-log
 * rows and re-uploads the avatar.
 */
package app.home

import account.NetworkTransformers
import account.EventBus as RxBus
import account.Schedulers
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.slidingpanelayout.widget.SlidingPaneLayout
import app.AppRatingHelper
import com.zenrimex.cyvabex.im.ChatSupportFragment as DetailSupportFragment
import app.event.ImEventsRatingEvent
import app.event.ReadyEvent as LoginReadyEvent
import app.event.TipEvent
import app.group.AvatarUploader
import app.group2.GroupSync
import app.group.MessageSender
import app.image.EncryptedUriCache
import com.bumptech.glide.Glide as GlideApp
import app.discount.DiscountReminder
import app.media.EncryptedUri
import app.message.MainRealmHolder
import app.message.StrangerChecks
import notification.NotificationGuideFragment
import risk.RiskControl
import rating.RatingEvent
import app.res.HintIds
import app.res.ResourceIds
import app.res.StringIds
import app.system.AppUtils
import app.system.MtcDelegate
import app.track.TrackArgs
import app.util2.ActivityUtil
import app.util2.FeatureGate
import app.util2.LogUtil
import app.util2.MessageUtils
import app.util2.StoreChannel
import app.util2.isTablet
import app.vip.BenefitGuideLauncher
import app.vip.VipBenefits
import app.vip.VipGate
import app.vip.VipPurchaseHelper
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseFragment
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.base.className
import com.zenrimex.cyvabex.base.transactionWithAnimations
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.guide.ThemeGuideFragment
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.moment.ui.MomentPickerFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.isProfileUpdated
import com.zenrimex.cyvabex.purchase.PurchaseManager
import com.zenrimex.cyvabex.settings.appicon.JTAppIconGuideSupportFragment
import com.zenrimex.cyvabex.talkie.JTTalkieSupportFragment
import me.yokeyword.fragmentation.ISupportFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页容器 [Fragment]。
 *
 * - 单 Pane（无 [slidingPaneLayout]）时，[HomePrimarySupportFragment] 同时作为 Tab 页与 [rootFragment]。
 * - 双 Pane 时，左侧为 [HomePrimarySupportFragment]，右侧为 [HomeSecondaryFragment]（即 [rootFragment]）。
 */
class HomeSupportFragment : BaseFragment(), FragmentManager.OnBackStackChangedListener,
    MtcDelegate.StateListener {

    /**
     * Looked up from the current view on each read; null while no view exists.
     */
    val slidingPaneLayout: SlidingPaneLayout?
        get() = view?.findViewById<SlidingPaneLayout>(ResourceIds.slidingPaneLayout)

    /**
     * Assigned only by initTabFragments; in both layouts it holds the HomePrimarySupportFragment
     * child.
     */
    var homeTabFragment: HomePrimarySupportFragment? = null
        private set

    /** The tab page (the primary pane): [homeTabFragment]. */
    fun getCurrentFragment(): HomePrimarySupportFragment? = homeTabFragment
    /**
     * Same instance as homeTabFragment, under a second name.
     */
    val primaryFragment: HomePrimarySupportFragment? get() = homeTabFragment

    /**
     * Target for pushed pages: the primary fragment in single pane, HomeSecondaryFragment in two
     * panes. It stays null until initTabFragments runs, and until then startFragment does nothing.
     */
    var rootFragment: FragmentNavigator? = null
        private set

    /** [rootFragment] 的视图已创建，可直接 [navigateFromArguments]。 */
    private var ready = false

    /** [startLaunchFlow] 正在执行中。 */
    private var refreshPending = false

    /** [ready] 之前收到的跳转参数，就绪后优先于 [requireArguments] 处理。 */
    private var pendingArguments: Bundle? = null

    /** 最近一次 [startLaunchFlow] 的参数；流程结果成功后清除。 */
    private var launchFlow = false

    /** 尚未执行首次可见流程；随实例状态保存。 */
    private var firstVisible = true

    /** 状态为 16 时收到 -2，且栈顶页面可见则提示。 */
    override fun onNetTypeChanged(netType: Int, netTypeOld: Int) {
        // Both the new net type and the delegate's current state must match, and the message shows
        // only while the top page is visible, so the hint is not raised for pages in the
        // background.
        if (netType == -2 && MtcDelegate.getState() == 16) {
            if (topFragment!!.isSupportVisible) {
                MessageUtils.showMessage(StringIds.connectionLost, HintIds.connectionLost)
            }
        }
    }

    /**
     * Startup data is reloaded on every transition to state 16. The listener reports only changes,
     * so onViewCreatedSupport makes its own call when the state is already 16.
     */
    override fun onStateChanged(state: Int) {
        if (state == 16) {
            loadStartupData()
        }
    }

    fun startFragment(toFragment: ISupportFragment) {
        val c = rootFragment ?: return
        // Pushes directly when the root is attached and already holds an instance of the target
        // class, or when the root is the top child. Otherwise the root's stack is popped back to
        // the root (not inclusive) and the target is started from there.
        if ((c as Fragment).fragmentManager != null && c.findFragment(toFragment.javaClass) != null
            || topChildFragment == c
        ) {
            c.start(toFragment, 2)
        } else {
            c.startWithPopTo(toFragment, c.javaClass, false)
        }
    }

    /**
     * 使用新的 [Bundle] 驱动导航。
     *
     * - [ready] 为 `true`：立即 [navigateFromArguments]。
     * - [ready] 为 `false`：仅更新 [pendingArguments]，等 [rootFragment] 视图创建后再处理。
     *
     * @param arguments 含 `arg_nav_class`（及可选 `arg_nav_data`）的导航数据。
     */
    fun handleNewArguments(arguments: Bundle) {
        // Before ready, only the latest bundle is kept; an earlier pending one is overwritten and
        // never handled.
        if (ready) {
            navigateFromArguments(arguments)
        } else {
            pendingArguments = arguments
        }
    }

    /**
     * 启动引导流程；执行期间 [refreshPending] 为 `true`。
     *
     * @return 引导结果是否成功。
     */
    fun startLaunchFlow(forProOffer: Boolean): io.reactivex.rxjava3.core.Observable<Boolean> {
        // Remembered so doOnNext can tell whether this was a pro-offer run. onSupportVisible
        // retries while the flag stays set after a failed run.
        launchFlow = forProOffer
        // These refreshes happen at call time, even if the returned Observable is never
        // subscribed.
        JTProfileManager.getInstance().refreshProfile()
        JTProfileManager.getInstance().refreshSettings()
        // Sign-in permission is requested only for the plain benefit flow, not for the pro offer.
        return BenefitGuideLauncher(this)
            .launch(
                "appLaunch",
                isNeedSignInPermission = !forProOffer,
                showGuideEvenNotVipClick = true,
            )
            .map { it.resultCode == -1 }
            .doOnNext {
                // Only a successful pro-offer run clears launchFlow; a failure leaves it set for a
                // later retry.
                if (launchFlow && it) {
                    launchFlow = false
                }
            }
            .doOnSubscribe { refreshPending = true }
            .doFinally { refreshPending = false }
    }

    /**
     * State here lives in the companion, so it is shared by every instance.
     */
    companion object Factory {

        /** 为 `false` 时，[loadStartupData] 先等待一次 [LoginReadyEvent]。 */
        private var firstLaunch = true

        /**
         * Passing false makes the next loadStartupData wait for one LoginReadyEvent before
         * refreshing.
         */
        fun setFirstLaunchFlag(firstLaunch: Boolean) {
            Factory.firstLaunch = firstLaunch
        }

        /**
         * 构造首页容器 [HomeSupportFragment]。
         *
         * @param initialTabIndex 写入 `extra_tab`。
         * @param w600dp 写入 `arg_w600dp`。
         * @param navigation 可选，非空时合并进参数。
         */
        fun newInstance(
            initialTabIndex: Int,
            w600dp: Boolean,
            navigation: Bundle?,
        ): HomeSupportFragment {
            // The tab index and width flag go in first; the later putAll can override them if the
            // navigation bundle uses the same keys.
            val bundle = bundleOf(
                "extra_tab" to initialTabIndex,
                "arg_w600dp" to w600dp,
            )
            if (navigation != null) {
                bundle.putAll(navigation)
            }
            return HomeSupportFragment().apply { arguments = bundle }
        }
    }

    override fun getClassName(): String {
        return "HomeSupportFragment"
    }

    override fun getLayoutId(): Int {
        // The chosen layout decides whether a SlidingPaneLayout exists, and that choice selects
        // the single- or two-pane setup in initTabFragments.
        return ProHelper.getInstance().getHomeLayoutId(requireContext())
    }

    override fun getSupportToolbar(): Toolbar? = null

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getTrackFrom(): String = "main"


    /**
     * Stack depth drives the pane: one entry (the root only) closes it, and two or more open it to
     * show the pushed page.
     */
    fun updateBackStackPane() {
        val slidingPaneLayout = slidingPaneLayout ?: return
        val backStackEntryCount = childFragmentManager.backStackEntryCount
        if (backStackEntryCount <= 1) {
            slidingPaneLayout.closePane()
        } else {
            slidingPaneLayout.openPane()
        }
    }

    /**
     * 处理导航：读取 `arg_nav_class` / `arg_nav_data`，反射实例化 [ISupportFragment] 并打开。
     * 处理后从 [navigationArguments] 中移除这两个键。
     */
    fun navigateFromArguments(navigationArguments: Bundle) {
        val cls = navigationArguments.getSerializable("arg_nav_class") as Class<*>?
        try {
            if (cls != null) {
                // && binds tighter than ||, so JTTalkieSupportFragment always takes this path. The
                // detail and moment picker classes take it only in default store mode with the
                // w600dp home layout. Any other class goes to the root.
                val isW600dp = StoreChannel.isDefaultMode() &&
                    ProHelper.getInstance().isHomeLayoutW600dp(requireContext()) &&
                    (cls == DetailSupportFragment::class.java || cls == MomentPickerFragment::class.java) ||
                    cls == JTTalkieSupportFragment::class.java
                // The class must have a public no-argument constructor; a failure here is caught
                // and logged below.
                val fm = cls.newInstance() as ISupportFragment
                // The optional data is handed over both as the new bundle and as the fragment's
                // arguments.
                navigationArguments.getBundle("arg_nav_data")?.also {
                    fm.putNewBundle(it)
                    (fm as Fragment).arguments = it
                }
                // Pages on this path are started on this fragment's own stack, covering both
                // panes.
                if (isW600dp) {
                    this.transactionWithAnimations()
                        .start(fm, 2)
                } else {
                    val c = rootFragment!!
                    when (cls) {
                        // Only the detail page gets an animated transaction when started on the
                        // root; other classes use a plain start.
                        DetailSupportFragment::class.java -> {
                            c.transactionWithAnimations()
                                .start(fm, 2)
                        }
                        else -> {
                            c.start(fm, 2)
                        }
                    }
                }
                // After a push onto the root, anything stacked above this fragment is popped (not
                // inclusive) so the new page becomes visible.
                if (!isW600dp && topFragment !== this) {
                    popTo(HomeSupportFragment::class.java, false, null, 0)
                }
            } else {
                // A bundle without a class pops the root back to itself, leaving only the root
                // page.
                val c = rootFragment!!
                c.popTo(c::class.java, false, null, 0)
            }
        } catch (e: Throwable) {
            LogUtil.errorWithThrowable(className, "getNavigation fail", e)
        } finally {
            // Both keys are removed even on failure, so re-handling the same bundle, such as this
            // fragment's own arguments, does not navigate again.
            navigationArguments.remove("arg_nav_class")
            navigationArguments.remove("arg_nav_data")
        }
    }

    /**
     * Returning false leaves back handling to the default behaviour instead of consuming it here.
     */
    override fun onBackPressedSupport(): Boolean {
        return false
    }

    override fun onBackStackChanged() {
        updateBackStackPane()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 竖屏且子栈多于一层时主动 openPane
        slidingPaneLayout?.also {
            // This only opens the pane; a change to landscape or a shallow stack leaves the pane
            // as it was.
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                && childFragmentManager.backStackEntryCount > 1
            ) {
                it.openPane()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 重建时恢复首次可见标记；全新实例缺省 true。
        firstVisible = savedInstanceState?.getBoolean("arg_first_visible") ?: true
    }

    /**
     * Everything registered in onViewCreatedSupport is removed before the view is torn down, so a
     * recreated view does not register twice.
     */
    override fun onDestroyView() {
        childFragmentManager.removeOnBackStackChangedListener(this)
        MtcDelegate.removeListener(this)
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        super.onFragmentResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            2 -> {
                // Result code 2 is forwarded to the chat child, if one exists; otherwise it is
                // dropped.
                val topChatFragment = findChildFragment(ChatSupportFragment::class.java)
                if (topChatFragment != null) {
                    topChatFragment.onFragmentResult(requestCode, resultCode, data)
                }
            }
            // Codes 3 and 4 both open live location; only code 3 adds the kids-mode argument.
            3 -> {
                transactionWithAnimations().start(JTLiveLocationSupportFragment().apply {
                    if (StoreChannel.isKidsMode()) {
                        // 儿童模式下打开直接加入位置共享
                        arguments = bundleOf("arg_kids_auto_share" to true)
                    }
                })
            }
            4 -> {
                transactionWithAnimations().start(JTLiveLocationSupportFragment())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        // The refreshPending check keeps a second flow from starting while one is already
        // subscribed.
        if (isProfileUpdated(event) && !VipGate.isVip() && !refreshPending) {
            if (RiskControl.isEnabled()) {
                startLaunchFlow(true).subscribe()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored in onCreate, so a recreated fragment does not repeat the first-visible flow.
        outState.putBoolean("arg_first_visible", firstVisible)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStrangerChatReceived(event: ImEventsRatingEvent) {
        StrangerChecks.refresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The rating check runs when the first-visible pass is done and no pro-offer retry is due,
        // or whenever the state is 18. Example: firstVisible false, launchFlow true after a failed
        // offer, refreshPending false gives the else branch again as a retry. In state 18 the else
        // branch never runs, so firstVisible keeps its value.
        if (!firstVisible && (!launchFlow || refreshPending) ||
            MtcDelegate.getState() == 18) {
            AppRatingHelper.checkPending(this)
        } else {
            // Cleared before any guide starts, so the next visibility takes the rating path unless
            // a retry is due.
            firstVisible = false
            SettingsUtil.refresh(requireContext())
            // For signup and login origins, only the settings refresh above runs.
            val from = requireArguments().getString("extra_from")
            when {
                from == "signup" -> {
                    // 注册流程
                }
                from == "login" -> {
                    // 登录流程
                }
                // VIP users skip the flow. Whatever the flow's result, the first applicable guide
                // (theme, then app icon, then notifications) opens once a value arrives.
                RiskControl.isEnabled() -> {
                    io.reactivex.rxjava3.core.Observable.just(false)
                        .flatMap {
                            if (VipGate.isVip()) {
                                io.reactivex.rxjava3.core.Observable.just(true)
                            } else {
                                startLaunchFlow(true)
                            }
                        }
                        .doOnNext {
                            when {
                                ThemeGuideFragment.shouldShow() -> {
                                    transactionWithAnimations().start(
                                        ThemeGuideFragment.newInstance(from = "appLaunch")
                                    )
                                }
                                JTAppIconGuideSupportFragment.shouldShow() -> {
                                    transactionWithAnimations().start(
                                        JTAppIconGuideSupportFragment.newInstance(from = "appLaunch")
                                    )
                                }
                                !NotificationManagerCompat.from(requireContext())
                                    .areNotificationsEnabled() -> {
                                    transactionWithAnimations().start(NotificationGuideFragment.newInstance())
                                }
                            }
                        }
                        .subscribe()
                }
                // Without risk control the order is theme guide, icon guide, benefit flow, then
                // notification guide, and only the first match runs.
                ThemeGuideFragment.shouldShow() -> {
                    transactionWithAnimations().start(
                        ThemeGuideFragment.newInstance(from = "appLaunch")
                    )
                }
                JTAppIconGuideSupportFragment.shouldShow() -> {
                    transactionWithAnimations().start(JTAppIconGuideSupportFragment.newInstance(from = "appLaunch"))
                }
                // Discount messages are scheduled after the flow emits, whether or not it
                // succeeded, if the user is eligible.
                VipGate.isAvailable() && !VipGate.isVip() -> {
                    startLaunchFlow(false)
                        .doOnNext {
                            if (DiscountReminder.isEligibleForDiscount()) {
                                DiscountReminder.scheduleDiscountMessages(requireContext())
                            }
                        }
                        .subscribe()
                }
                else -> {
                    // This is the fallback when nothing above applies: prompt only when
                    // notifications are disabled.
                    if (!NotificationManagerCompat.from(requireContext())
                            .areNotificationsEnabled()
                    ) {
                        transactionWithAnimations().start(NotificationGuideFragment.newInstance())
                    }
                }
            }
        }
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The lifecycle callback is registered before initTabFragments creates the children, so it
        // sees the root's view creation. It is not recursive, so only direct children are checked.
        childFragmentManager.addOnBackStackChangedListener(this)
        childFragmentManager.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentViewCreated(
                    fm: FragmentManager,
                    f: Fragment,
                    v: View,
                    savedInstanceState: Bundle?,
                ) {
                    super.onFragmentViewCreated(fm, f, v, savedInstanceState)
                    // Matches only the root. After the first match it unregisters itself, so
                    // navigation from this hook happens once per view.
                    if (f == rootFragment) {
                        fm.unregisterFragmentLifecycleCallbacks(this)
                        ready = true
                        // Arguments received early win over the fragment's own;
                        // navigateFromArguments strips the navigation keys from whichever bundle
                        // it handles.
                        val args = pendingArguments ?: requireArguments()
                        navigateFromArguments(args)
                        pendingArguments = null
                    }
                }
            },
            false,
        )
        // Children must exist before the pane is locked and before listeners can call into
        // loadStartupData, which pushes onto them.
        initTabFragments()
        lockSlidingPane()
        MtcDelegate.addListener(this)
        EventBus.getDefault().register(this)
        // Handles a state that is already 16, because the listener added above fires only on later
        // changes.
        if (MtcDelegate.getState() == 16) {
            loadStartupData()
        }
        // Rating requests that arrive while this page is hidden are dropped; the subscription ends
        // with the view.
        RxBus.toObservable(RatingEvent::class.java)
            .filter { isSupportVisible }
            .doOnNext { AppRatingHelper.showRating(this@HomeSupportFragment, it.request) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // Tip toasts are also filtered by visibility and moved to the main thread before showing.
        RxBus.toObservable(TipEvent::class.java)
            .filter { isSupportVisible }
            .observeOn(Schedulers.main())
            .doOnNext { MessageUtils.showToast(StringIds.tipMessage) }
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    fun buildTrackArgs(): Bundle {
        // When the path gives "none", the source is reported as "launch"; the same value fills
        // both fields.
        var from = TrackArgs.sourceFromPath(trackFromPath)
        if (from == "none") {
            from = "launch"
        }
        return TrackArgs.create(from, from)
    }

    fun initTabFragments() {
        // If the bundle has no tab index, the message tab is selected.
        val selectedTabIndex = requireArguments().getInt("extra_tab", MainSupportActivity.TAB_MSG)
        val screenWidth = AppUtils.getScreenWidth(requireContext())
        val screenHeight = AppUtils.getScreenHeight(requireContext())
        LogUtil.debug(
            className,
            "screen size:px=" + screenWidth + "x" + screenHeight + ", " +
                "dp=" + ActivityUtil.pxToDp(
                this,
                screenWidth,
            ) + "x" + ActivityUtil.pxToDp(this, screenHeight),
        )
        if (slidingPaneLayout != null) {// 双 Pane
            LogUtil.debug(className, "slidingPaneLayout is not null")
            // An existing child is reused after recreation, so a second copy is not added to the
            // container.
            var left = findChildFragment(HomePrimarySupportFragment::class.java)
            if (left == null) {
                left = HomePrimarySupportFragment()
                // This writes into this fragment's own arguments bundle, and the same bundle
                // becomes the child's arguments.
                requireArguments().apply {
                    putInt("extra_tab", selectedTabIndex)
                    putAll(buildTrackArgs())
                }.also {
                    left.arguments = it
                }
                // The left pane is added with a plain replace; only the right side goes through
                // loadRootFragment and becomes the navigation root.
                childFragmentManager.beginTransaction()
                    .replace(ResourceIds.primaryContainer, left)
                    .commitAllowingStateLoss()
            }
            homeTabFragment = left

            var right = findChildFragment(HomeSecondaryFragment::class.java)
            if (right == null) {
                right = HomeSecondaryFragment()
                loadRootFragment(ResourceIds.secondaryContainer, right)
            }
            rootFragment = right
        } else {// 单 Pane
            LogUtil.debug(className, "slidingPaneLayout is null")
            var primary = findChildFragment(HomePrimarySupportFragment::class.java)
            if (primary == null) {
                primary = HomePrimarySupportFragment()
                requireArguments().apply {
                    putInt("extra_tab", selectedTabIndex)
                    putAll(buildTrackArgs())
                }.also {
                    primary.arguments = it
                }
                // In single pane the primary fragment is loaded as the root, so the tab page and
                // the navigation stack share one fragment.
                loadRootFragment(ResourceIds.primaryContainer, primary)
            }
            homeTabFragment = primary
            rootFragment = primary
        }
    }

    fun lockSlidingPane() {
        // With the pane locked, the user cannot swipe it; only updateBackStackPane and
        // onConfigurationChanged move it.
        slidingPaneLayout?.lockMode = SlidingPaneLayout.LOCK_MODE_LOCKED
    }

    fun isW600dp() = requireArguments().getBoolean("arg_w600dp")

    /**
     * In two panes a tablet always counts as showing the tabs, and other devices need the root on
     * top. In single pane the tab fragment must be the top child. A detached fragment makes
     * requireContext throw, and that case reports false.
     */
    fun isTopTabVisible(): Boolean {
        try {
            return if (slidingPaneLayout != null) {
                requireContext().isTablet() || topChildFragment == rootFragment
            } else {
                topChildFragment == homeTabFragment
            }
        } catch (e: IllegalStateException) {
            return false
        }
    }

    fun loadStartupData() {
        io.reactivex.rxjava3.core.Observable.just(true)
            .flatMap {
                // Without a current purchase service, or when restore fails, the chain goes on
                // with false, so the refresh steps below still run.
                val service = PurchaseManager.currentService()
                service?.let { s ->
                    VipPurchaseHelper.restore(s)
                        .doOnError { e -> LogUtil.info("JTVip", "restore fail:" + e + ", platform:" + s.platform) }
                        .onErrorReturnItem(false)
                } ?: io.reactivex.rxjava3.core.Observable.just(false)
            }
            .flatMap {
                // After setFirstLaunchFlag(false), the chain waits for exactly one LoginReadyEvent
                // before refreshing.
                if (firstLaunch) {
                    io.reactivex.rxjava3.core.Observable.just(true)
                } else {
                    RxBus.toObservable(LoginReadyEvent::class.java).take(1L).map { true }
                }
            }
            .flatMap {
                // lastElement emits only after all three sources complete; any error is swallowed
                // by the onErrorResumeWith below.
                io.reactivex.rxjava3.core.Observable.merge(
                    if (FeatureGate.isEnabled()) GroupSync.sync() else io.reactivex.rxjava3.core.Observable.just(true),
                    VipBenefits.refreshStatus().subscribeOn(Schedulers.io()),
                    if (!StoreChannel.isKidsMode()) VipBenefits.refreshOffers().subscribeOn(Schedulers.io()) else io.reactivex.rxjava3.core.Observable.just(true),
                ).lastElement().toObservable()
            }
            .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
            .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // 重发未成功的消息与 reaction
        val query = MainRealmHolder.obtainMainRealm().where(CallLog::class.java).not()
        // Skips rows with reason 7 through 12, failures a resend cannot mend (deleted, banned or
        // flagged account, stranger or blacklist refusal, not in the group). Rows with state 109
        // are sent down the reaction path and all others down the message path.
        val logs = query.`in`("reason", arrayOf<Int>(7, 8, 9, 10, 11, 12))
            .beginGroup()
                .beginGroup().equalTo("state", 111).greaterThan("msgId", -1).endGroup().or().beginGroup()
                    .equalTo("type", "React").equalTo("state", 109).endGroup().endGroup().findAll()
        // copyFromRealm makes unmanaged copies, so the sender gets plain objects rather than live
        // Realm rows.
        if (logs!!.isNotEmpty()) {
            for (log in MainRealmHolder.obtainMainRealm().copyFromRealm(logs)) {
                // Rows in state 109 are resent as reactions, and continue keeps them from also
                // being resent as messages.
                if (log.state == 109) {
                    MessageSender.resendReaction(log)
                    continue
                }
                MessageSender.resendMessage(log)
            }
        }

        // 下载头像后上传
        val avatar = JTProfileManager.getInstance().getAvatar()!!
        // The avatar is refreshed only if its URL is missing from the encrypted cache or has no
        // known file extension; an empty URL is skipped.
        if (avatar.isNotEmpty() &&
            (!EncryptedUriCache.contains(avatar) ||
                !MimeTypeMap.getSingleton().hasExtension(MimeTypeMap.getFileExtensionFromUrl(avatar)))
        ) {
            // submit().get() blocks until Glide has the file, and the local path is then uploaded.
            // Any error ends the chain quietly, and the chain stops with the view.
            io.reactivex.rxjava3.core.Observable.just(avatar)
                .map { url ->
                    GlideApp.with(requireContext()).downloadOnly().load(EncryptedUri.from(url)).onlyRetrieveFromCache(false).submit().get().path
                }
                .compose(NetworkTransformers.ioMain())
                .flatMap { filePath -> AvatarUploader.upload(filePath) }
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }
}
