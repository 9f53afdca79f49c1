/*
 * Hosts the home screen's bottom navigation bar and the tab fragments behind it, switches between
 * them, and mirrors unread counts onto tab badges and the launcher app badge. onViewCreatedSupport
 * must run setupNavigationMenu before setupTabFragments, because the menu pass fills tabIds and
 * the tab pass relies on it. Badge and dot updates arrive as IntPair and FlaggedInt events on the
 * Rx bus. Each one is stored in an atomic field, drawn on its tab, and then updateAppBadge totals
 * the stored values again. Profile changes come through the greenrobot EventBus and refresh the
 * avatar and its anchor.
 */
package app.home

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.navigation.NavigationBarView
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.base.BaseFragment
import com.zenrimex.cyvabex.base.JTSupportFragment
import com.zenrimex.cyvabex.base.TabSupportFragment
import com.zenrimex.cyvabex.base.transactionWithAnimations
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.location.JTLiveLocationSupportFragment
import com.zenrimex.cyvabex.moment.ui.MomentListSupportFragment
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.hasAvatarUpdateOrDelete
import com.zenrimex.cyvabex.view.AvatarView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.config.ConfigManager
import account.EventBus as RxBus
import account.Schedulers as SchedulerProvider
import account.ViewClickObservables
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import app.calllog2.CallLogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.trello.rxlifecycle4.android.FragmentEvent
import app.res.ResourceIds2
import app.res.ViewIds
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.core.Observable
import app.calls.TabCallsSupportFragment
import app.event.FlaggedInt
import app.event.IntPair
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavHostSupportFragment
import recyclerview.insets.applyPaddingDefaults
import app.util2.ActivityUtil
import app.util2.AppBadgeUtil
import app.util2.LiveLocationConfig
import app.util2.StoreChannel
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

@SuppressLint("NonConstantResourceId")
class HomePrimarySupportFragment : BaseFragment() {
    private val navigationBar: NavigationBarView by lazy {
        requireView().findViewById(ViewIds.navigationBar)
    }

    /**
     * Set up on first access only, and it must not be read before the view exists. Null when the
     * layout has no avatar view.
     */
    val avatarView: AvatarView? by lazy {
        requireView().findViewById<AvatarView?>(ViewIds.avatarView)?.apply {
            setProfile(JTProfileManager.getInstance())
        }
    }

    val anchorView: View? by lazy {
        requireView().findViewById<View>(ViewIds.anchorView)
    }

    /**
     * Holds the ids of the visible menu items in menu order. Position i matches tabFragments[i],
     * so tabs are mapped by tabIds.indexOf(id).
     */
    private var tabIds = mutableListOf<Int>()
    private var tabFragments = mutableListOf<TabSupportFragment<*>>()

    /**
     * Each counter keeps the last value received for its slot. updateAppBadge can then add them
     * all up, and each dot setter can check whether a number is already shown.
     */
    private val chatBadgeCount = AtomicInteger()
    private val callBadgeCount = AtomicInteger()
    private val contactsBadgeCount = AtomicInteger()
    private val noticeBadgeCount = AtomicInteger()
    private val noticeDotShown = AtomicBoolean()
    private val liveBadgeCount = AtomicInteger()
    private val liveDotShown = AtomicBoolean()
    private val profileBadgeCount = AtomicInteger()
    private val settingsBadgeCount = AtomicInteger()
    private val settingsDotShown = AtomicBoolean()

    override fun getClassName() = "HomePrimarySupportFragment"

    override fun getTrackFrom() = "main"

    override fun getLayoutId() = ResourceIds2.fragmentHomePrimary

    override fun getSupportHideSoftInput() = false

    override fun getSupportToolbar(): Toolbar? = null

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // Order matters. setupTabFragments reads tabIds[0], which only exists after
        // setupNavigationMenu has filled the list.
        setupNavigationMenu()
        setupTabFragments()
        bindAvatarClick()
        updateAvatarVisibility()
        bindEvents()
        if (!StoreChannel.isKidsMode()) {
            loadGiftBoxUrl()
        }

        // Registered here and unregistered in onDestroyView, so the subscriber methods below only
        // run while the view exists.
        EventBus.getDefault().register(this)
        // On the wide home layout, default padding is applied to every edge except the top.
        if (ProHelper.getInstance().isHomeLayoutW600dp(requireContext())) {
            view.applyPaddingDefaults(top = false)
        }
    }

    override fun onBackPressedSupport() = false

    override fun onDestroyView() {
        // Unregistered before super.onDestroyView so no profile event can reach the view while it
        // is being torn down.
        EventBus.getDefault().unregister(this)
        if (StoreChannel.isNormalMode()) {
            unregisterGiftBoxEvent()
        }
        super.onDestroyView()
    }

    /**
     * Runs on the main thread. A nickname, hdAvatarUrl or avatar update/delete in the payload
     * reloads the avatar. A nickname or Google account change re-checks whether the anchor should
     * be shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        if (event.payload.has("Basic.NickName") || event.payload.has("hdAvatarUrl")
            || event.hasAvatarUpdateOrDelete) {
            avatarView?.setProfile(JTProfileManager.getInstance())
        }

        if (event.payload.has("Basic.NickName") || event.payload.has("Ue.Google")) {
            updateAvatarVisibility()
        }
    }

    /**
     * Same rules as onProfileChangedEvent, except that server refreshes do not check the avatar
     * update/delete flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileRefreshedEvent(event: JTProfileManager.ServerRefreshEvent) {
        if (event.payload.has("Basic.NickName") || event.payload.has("hdAvatarUrl")) {
            avatarView?.setProfile(JTProfileManager.getInstance())
        }

        if (event.payload.has("Basic.NickName") || event.payload.has("Ue.Google")) {
            updateAvatarVisibility()
        }
    }

    fun getNavigationBarView() = navigationBar

    /**
     * A count of 0 removes the badge entirely. Any other count shows that number on the badge,
     * creating the badge if needed.
     */
    fun setCallBadgeCount(count: Int) {
        callBadgeCount.set(count)
        if (count == 0) {
            getNavigationBarView().removeBadge(MainSupportActivity.tabContacts)
        } else {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabContacts)
                .number = count
        }
        updateAppBadge()
    }

    fun setChatBadgeCount(count: Int) {
        chatBadgeCount.set(count)
        if (count == 0) {
            getNavigationBarView().removeBadge(MainSupportActivity.defaultTab)
        } else {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.defaultTab)
                .number = count
        }
        updateAppBadge()
    }

    fun setContactsBadgeCount(count: Int) {
        contactsBadgeCount.set(count)
        if (count == 0) {
            getNavigationBarView().removeBadge(MainSupportActivity.tabCalls)
        } else {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabCalls)
                .number = count
        }
        updateAppBadge()
    }

    /**
     * When the count drops to 0 while the notice dot is on, the number is cleared but the badge is
     * kept. The tab then still shows a plain dot.
     */
    fun setNoticeBadgeCount(count: Int) {
        noticeBadgeCount.set(count)
        if (count == 0) {
            if (noticeDotShown.get()) {
                getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabMe).clearNumber()
            } else {
                getNavigationBarView().removeBadge(MainSupportActivity.tabMe)
            }
        } else {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabMe)
                .number = count
        }
        updateAppBadge()
    }

    /**
     * The flag is always stored. While a notice number is showing, the number wins and nothing is
     * redrawn. The app badge total also ignores the dot in that case, so skipping updateAppBadge
     * changes nothing.
     */
    fun setNoticeDotShown(shown: Boolean) {
        noticeDotShown.set(shown)
        if (noticeBadgeCount.get() > 0) {
            return
        }
        if (shown) {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabMe).clearNumber()
        } else {
            getNavigationBarView().removeBadge(MainSupportActivity.tabMe)
        }
        updateAppBadge()
    }

    /**
     * The live values have no tab badge. They only count toward the app badge when the navigation
     * bar is hidden.
     */
    fun setLiveBadgeCount(count: Int) {
        liveBadgeCount.set(count)
        updateAppBadge()
    }

    fun setLiveDotShown(shown: Boolean) {
        liveDotShown.set(shown)
        updateAppBadge()
    }

    fun setProfileBadgeCount(count: Int) {
        profileBadgeCount.set(count)
        if (count == 0) {
            getNavigationBarView().removeBadge(MainSupportActivity.tabMore)
        } else {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabMore)
                .number = count
        }
        updateAppBadge()
    }

    /**
     * Follows the same number-versus-dot rules as setNoticeBadgeCount, but for the settings tab.
     */
    fun setSettingsBadgeCount(count: Int) {
        settingsBadgeCount.set(count)
        if (count == 0) {
            if (settingsDotShown.get()) {
                getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabSettings).clearNumber()
            } else {
                getNavigationBarView().removeBadge(MainSupportActivity.tabSettings)
            }
        } else {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabSettings)
                .number = count
        }
        updateAppBadge()
    }

    fun setSettingsDotShown(shown: Boolean) {
        settingsDotShown.set(shown)
        if (settingsBadgeCount.get() > 0) {
            return
        }
        if (shown) {
            getNavigationBarView().getOrCreateBadge(MainSupportActivity.tabSettings).clearNumber()
        } else {
            getNavigationBarView().removeBadge(MainSupportActivity.tabSettings)
        }
        updateAppBadge()
    }

    /**
     * Both streams are merged into one subscription, which is disposed at DESTROY_VIEW. IntPair
     * events drive the numeric badges, and FlaggedInt events drive the dot flags.
     */
    fun bindEvents() {
        Observable.merge(
            RxBus.toObservable(IntPair::class.java).doOnNext {
                handleBadgeEvent(it)
            },
            RxBus.toObservable(FlaggedInt::class.java).doOnNext {
                handleTabEvent(it)
            }
        ).compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    /**
     * Builds tabFragments in the same order as tabIds. This only lines up because both lists use
     * visible menu items after the discover item may have been removed.
     */
    fun setupTabFragments() {
        tabFragments.clear()
        val menu = getNavigationBarView().menu
        val container = requireContext()
        // If the first tab's fragment is already a child, the fragment was recreated. The existing
        // tab fragments are then looked up by class instead of being created again. The !! throws
        // if a class or fragment cannot be found.
        val existingFragment = findChildFragment(TabSupportFragment.getFragmentClass(container, tabIds[0])!!)
        if (existingFragment != null) {
            // 恢复已存在的 Tab Fragment
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                if (menuItem.isVisible) {
                    tabFragments.add(
                        findChildFragment(TabSupportFragment.getFragmentClass(requireContext(), menuItem.itemId))!!
                    )
                }
            }
        } else {
            // The start tab comes from the "extra_tab" argument, or MainSupportActivity.initialTab
            // if it is absent. An id that is not in tabIds falls back to the first tab.
            val tabId = requireArguments().getInt("extra_tab", MainSupportActivity.initialTab).let {
                if (tabIds.indexOf(it) == -1) {
                    tabIds[0]
                } else {
                    it
                }
            }
            // 首次创建 Tab Fragment
            for (i in 0 until menu.size()) {
                val menuItem = menu.getItem(i)
                if (menuItem.isVisible) {
                    val fragment = TabSupportFragment.newInstance(requireContext(), menuItem.itemId)
                    tabFragments.add(fragment)
                }
            }
            // Adds all tab fragments to the container and shows only the one at the start tab's
            // index.
            loadMultipleRootFragment(
                ViewIds.tabContainer,
                tabIds.indexOf(tabId),
                *tabFragments.toTypedArray()
            )
            selectTab(tabId)
        }
    }

    fun setupNavigationMenu() {
        navigationBar.visibility = if (ActivityUtil.hidesNavigationBar(this)) {
            View.GONE
        } else {
            View.VISIBLE
        }
        // Which menu to inflate is decided by ProHelper for this context. The bar itself is hidden
        // when ActivityUtil says so.
        navigationBar.inflateMenu(ProHelper.getInstance().getNavigationMenuResId(requireContext()))
        val menu = getNavigationBarView().menu
        tabIds.clear()
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            if (menuItem.isVisible) {
                tabIds.add(menuItem.itemId)
            }
        }
        // The first item is checked before discover may be removed, so a checked item exists
        // either way.
        menu.getItem(0).isChecked = true
        // When live location is unavailable, the discover tab is removed from both the menu and
        // tabIds. This keeps them in step for setupTabFragments.
        if (!LiveLocationConfig.isAvailable() && menu.findItem(MainSupportActivity.tabDiscover) != null) {
            menu.removeItem(MainSupportActivity.tabDiscover)
            tabIds.remove(MainSupportActivity.tabDiscover)
        }
        getNavigationBarView().setOnItemSelectedListener { onTabItemSelected(it) }
        getNavigationBarView().setOnItemReselectedListener { onTabItemReselected(it) }
    }

    /**
     * Ids that are not tabs fall back to the first tab. The bar is only written when the selection
     * actually changes.
     */
    fun selectTab(tabId: Int) {
        var defTabId = tabId
        if (tabIds.indexOf(defTabId) == -1) {
            defTabId = tabIds[0]
        }
        if (defTabId != getNavigationBarView().selectedItemId) {
            getNavigationBarView().selectedItemId = defTabId
        }
    }

    fun getSelectedTabId(): Int {
        return getNavigationBarView().selectedItemId
    }

    /**
     * event.first picks the badge slot (1 chat through 7 settings) and event.second is its count.
     * Unknown slot codes are ignored.
     */
    fun handleBadgeEvent(event: IntPair) {
        when (event.first) {
            1 -> {
                setChatBadgeCount(event.second)
            }
            2 -> {
                setCallBadgeCount(event.second)
            }
            3 -> {
                setContactsBadgeCount(event.second)
            }
            4 -> {
                setNoticeBadgeCount(event.second)
            }
            5 -> {
                setLiveBadgeCount(event.second)
            }
            6 -> {
                setProfileBadgeCount(event.second)
            }
            7 -> {
                setSettingsBadgeCount(event.second)
            }
        }
    }

    /**
     * event.value picks the dot: 1 notice, 2 live, 3 settings. Other values are ignored.
     */
    fun handleTabEvent(event: FlaggedInt) {
        when (event.value) {
            1 -> {
                setNoticeDotShown(event.flag)
            }
            2 -> {
                setLiveDotShown(event.flag)
            }
            3 -> {
                setSettingsDotShown(event.flag)
            }
        }
    }

    /**
     * In family mode on the wide layout, discover and settings open a full page on the parent
     * instead. They return false so the bar keeps its current selection.
     */
    fun onTabItemSelected(item: MenuItem): Boolean {
        if (StoreChannel.isFamilyMode() && ProHelper.getInstance().isHomeLayoutW600dp(requireContext())) {
            if (item.itemId == MainSupportActivity.tabDiscover) {
                (parentFragment as HomeSupportFragment).transactionWithAnimations().start(JTLiveLocationSupportFragment())
                return false
            } else if (item.itemId == MainSupportActivity.tabSettings) {
                (parentFragment as HomeSupportFragment).transactionWithAnimations().start(MomentListSupportFragment())
                return false
            }
        }
        // selectedItemId still holds the previously selected tab at this point, so it identifies
        // the fragment being left.
        val fragmentFrom = tabFragments[tabIds.indexOf(getSelectedTabId())]
        val fragmentTo = tabFragments[tabIds.indexOf(item.itemId)]
        // Leaving the calls tab marks every call as read.
        if (fragmentFrom.javaClass == TabCallsSupportFragment::class.java) {
            CallLogManager.markAllCallsRead()
        }
        // Returning true lets the bar check the new item.
        showHideFragment(fragmentTo, fragmentFrom)
        return true
    }

    /**
     * Only the default and contacts tabs react to a reselect, and only while they have a badge.
     * The visible tab is then asked to jump to its unread position.
     */
    fun onTabItemReselected(item: MenuItem) {
        if (item.itemId != MainSupportActivity.defaultTab &&
            item.itemId != MainSupportActivity.tabContacts) {
            return
        }
        val badge = getNavigationBarView().getBadge(item.itemId)
        if (badge == null) {
            return
        }
        tabFragments[tabIds.indexOf(getSelectedTabId())].locateUnReadPosition()
    }

    /**
     * Does nothing when the bar is hidden or the default tab is already selected.
     */
    fun promptLiveTab() {
        if (navigationBar.visibility != View.VISIBLE ||
            getNavigationBarView().selectedItemId == MainSupportActivity.defaultTab) {
            return
        }
        // bCreate emits false once the START event passes, and b5s emits true after five seconds.
        // firstElement keeps whichever comes first, and the filter passes only true. So the
        // default tab is forced only when the five-second timer wins.
        val bCreate = Observable.just(false).compose(waitForLifecycle(FragmentEvent.START))
        val b5s = Observable.just(true).delay(5000L, TimeUnit.MILLISECONDS).observeOn(SchedulerProvider.delayScheduler())
        Observable.merge(bCreate, b5s).firstElement().toObservable().filter {
            it
        }.doOnNext {
            showLiveTabOnDemand(it)
        }.compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW)).subscribe()
    }

    fun bindAvatarClick() {
        avatarView?.let {
            ViewClickObservables.clicks(it)
                .doOnNext {
                    openAvatarPage(it)
                }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    fun openAvatarPage(view: View) {
        (parentFragment as JTSupportFragment).transactionWithAnimations().start(UserCenterNavHostSupportFragment())
    }

    /**
     * The anchor is shown if any one of the four settings checks holds. It is hidden only when all
     * four are false.
     */
    fun updateAvatarVisibility() {
        anchorView?.visibility = if (SettingsUtil.needsThemeUpdate(requireContext())
            || SettingsUtil.needsAppIconUpdate(requireContext())
            || SettingsUtil.hasUserName(requireContext())
            || SettingsUtil.needsProfileSetup(false)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * With the navigation bar hidden, only the live slot counts. Otherwise family mode adds
     * profile + chat + settings, and other modes add chat + call + contacts + notice. For a slot
     * with a dot, a nonzero number wins, else the dot adds 1. Example: chat 3, call 2, contacts 0,
     * notice 0 with the dot on gives 3+2+0+1 = 6.
     */
    fun updateAppBadge() {
        val count: Int
        if (ActivityUtil.hidesNavigationBar(this)) {
            count = if (liveBadgeCount.get() > 0) {
                liveBadgeCount.get()
            } else {
                if (liveDotShown.get()) 1 else 0
            }
        } else {
            if (StoreChannel.isFamilyMode()) {
                count = profileBadgeCount.get() + chatBadgeCount.get() + if (settingsBadgeCount.get() > 0) {
                    settingsBadgeCount.get()
                } else {
                    if (settingsDotShown.get()) 1 else 0
                }
            } else {
                count = chatBadgeCount.get() + callBadgeCount.get() + contactsBadgeCount.get() + if (noticeBadgeCount.get() > 0) {
                    noticeBadgeCount.get()
                } else {
                    if (noticeDotShown.get()) 1 else 0
                }
            }
        }
        AppBadgeUtil.setBadgeCount(requireContext(), count)
    }

    /**
     * An empty config value means nothing is posted.
     */
    fun loadGiftBoxUrl() {
        val giftBoxUrl = ConfigManager.getString("giftBoxUrl")
        if (giftBoxUrl.isEmpty()) {
            return
        }
        var formatUrl: String
        val uri = Uri.parse(giftBoxUrl)
        // For a /h5l path, the real target is the "link" query parameter. The !! throws if that
        // parameter is missing.
        val isH5 = uri.path == "/h5l" || uri.path == "/h5l/"
        formatUrl = if (isH5) {
            uri.getQueryParameter("link")!!
        } else {
            giftBoxUrl
        }
        // Without a {gaid} placeholder, the URL is posted right away. Otherwise it is only posted
        // once the advertising ID is known.
        if (!formatUrl.contains("{gaid}")) {
            RxBus.post(TabSupportFragment.GiftBoxUrlEvent(formatUrl, isH5))
            return
        }
        if (!LiveLocationConfig.isAvailable()) {
            return
        }
        // The advertising ID lookup blocks, so it runs on IO. Any failure or null ID ends the
        // coroutine without posting. Otherwise the placeholder is replaced on Main, e.g.
        // "id={gaid}" with ID "abc" becomes "id=abc".
        lifecycleScope.launch(Dispatchers.IO) {
            val gaId = runCatching { AdvertisingIdClient.getAdvertisingIdInfo(requireContext()).id }.getOrNull() ?: return@launch
            withContext(Dispatchers.Main) {
                RxBus.post(TabSupportFragment.GiftBoxUrlEvent(formatUrl.replace("{gaid}", gaId), isH5))
            }
        }
    }

    fun showLiveTabOnDemand(auto: Boolean) {
        // The current tab is read before selectTab changes the selection, so the hide targets the
        // fragment that was visible.
        val fragmentFrom = tabFragments[tabIds.indexOf(getSelectedTabId())]
        val fragmentTo = tabFragments[tabIds.indexOf(MainSupportActivity.defaultTab)]
        selectTab(MainSupportActivity.defaultTab)
        // commitAllowingStateLoss lets this run from the delayed timer even after the state has
        // been saved.
        childFragmentManager.beginTransaction().hide(fragmentFrom).show(fragmentTo).commitAllowingStateLoss()
    }

    /**
     * Drops any sticky GiftBoxUrlEvent held by the bus.
     */
    fun unregisterGiftBoxEvent() {
        RxBus.removeSticky(TabSupportFragment.GiftBoxUrlEvent::class.java)
    }

    fun setTabBarColor(color: Int) {
        getNavigationBarView().setBackgroundColor(color)
    }
}
