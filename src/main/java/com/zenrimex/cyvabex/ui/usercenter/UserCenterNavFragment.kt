/*
 * Runs the user's "me" screen. It builds the toolbar actions, sends throttled clicks on the page's
 * cards and tabs to screens, dialogs and purchase flows, and keeps a bindable UserCenterState in
 * step with the profile, the update checker and the event bus. onViewReady creates the state,
 * registers with EventBus and VersionChecker, runs the four refresh methods once, then subscribes
 * click streams that end at DESTROY_VIEW. After that the state changes only through the bus
 * subscribers and onStatusChanged. onDestroyView undoes both registrations. observableUser is
 * lateinit, so a callback that arrives before onViewReady would throw.
 */
package com.zenrimex.cyvabex.ui.usercenter

import app.analytics.events.EventTracker
import app.analytics.events.MeTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import avatar.AvatarImage
import avatar.AvatarImageViewerController
import account.ViewClickObservables
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.RecollectionListActivity
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.avatar.ImageCropActivity
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseNavFragment
import com.zenrimex.cyvabex.dialog.BasicSingleSelectDialogFragment
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.imageviewer.avatar.JTAvatarOverlayView
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.profile.isVipChanged
import com.zenrimex.cyvabex.purchase.VipType
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.settings.RingtonesActivity
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.view.BadgeDrawable
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import com.cyvabex.BR
import com.cyvabex.R
import com.cyvabex.databinding.FragmentNavUserCenterBinding
import com.trello.rxlifecycle4.android.FragmentEvent
import app.dialog2.BasicSingleSelectDialogs
import app.dialog2.DialogLauncher
import event.DotEvent
import app.ui.ImageEditor
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import app.config3.Description
import app.config3.Notice
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.profile.ProfileHelper
import app.VersionChecker
import app.util2.StoreChannel as AppChannel
import app.util2.IntentUtils2
import app.util2.ViewUtils
import util.bindMenuItemClick
import util.resolveThemeAttr
import app.binding2.ViewBindingDelegate
import app.vip.BenefitGuideLauncher
import app.vip.EducationVipState
import app.vip.MembershipSupportFragment
import app.vip.PremiumVipState

class UserCenterNavFragment : BaseNavFragment(R.layout.fragment_nav_user_center), VersionChecker.VersionListener {

  private val binding: FragmentNavUserCenterBinding by ViewBindingDelegate()
  /**
   * Created on first use from inflateToolbarMenu or onToolbarMenuReady; it calls requireContext,
   * so it must not be touched while the fragment is detached.
   */
  private val badgeDrawable by lazy { createBadgeDrawable() }

  /**
   * Data-binding model behind navHandler. Each setter stores the value and then notifies its own
   * BR id, so only the views bound to that property re-render.
   */
  class UserCenterState : BaseObservable() {
    @get:Bindable
    var isNewVersionShown: Boolean = false
      set(value) {
        field = value
        notifyPropertyChanged(BR.newVersionShown)
      }

    @get:Bindable
    var isLoggedIn: Boolean = false
      set(value) {
        field = value
        notifyPropertyChanged(BR.loggedIn)
      }

    @get:Bindable
    var isVipVisible: Boolean = false
      set(value) {
        field = value
        notifyPropertyChanged(BR.vipVisible)
      }

    /**
     * Starts as a snapshot of the profile taken when the state is built; refreshUserLevel replaces
     * it only when a due date has drifted.
     */
    @get:Bindable
    var vipObj: ServerFriend = JTProfileManager.getInstance().toServerFriend()
      set(vipObj) {
        field = vipObj
        notifyPropertyChanged(BR.vipObj)
      }

    /**
     * The default 4 matches the else branch of refreshUserLevel, meaning no tier is active, so the
     * first refresh only notifies if a tier applies.
     */
    @get:Bindable
    var level: Int = 4
      set(value) {
        field = value
        notifyPropertyChanged(BR.level)
      }
  }

  /**
   * Assigned in onViewReady; every refresh and onStatusChanged read it.
   */
  private lateinit var observableUser: UserCenterState

  override fun getClassName(): String {
    return "UserCenterNavFragment"
  }

  override fun getToolbar(): MaterialToolbar {
    return binding.toolbar
  }

  override fun getTrackFrom(): String {
    return "userCenter"
  }

  /**
   * Scan and shop are always added; the wallet item appears only in normal mode. The ids come from
   * the companion constants.
   */
  override fun inflateToolbarMenu(menu: Menu) {
    val scanItem = menu.add(0, MENU_SCAN, 0, R.string.mine_qr_code)
        .setIcon(ContextCompat.getDrawable(requireContext(), resolveThemeAttr(R.attr.ic_scan)))
    scanItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    bindMenuItemClick(scanItem!!) { openMyQr() }
    if (AppChannel.isNormalMode()) {
      val walletItem = menu.add(0, MENU_WALLET, 0, R.string.me_wallet)
          .setIcon(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_card))
      walletItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
      bindMenuItemClick(walletItem!!) { showSelectDialog() }
    }
    val shopItem = menu.add(0, MENU_SHOP, 0, R.string.me_menu_shop)
        .setIcon(badgeDrawable)
    shopItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
    bindMenuItemClick(shopItem!!) { openAppearanceSettings() }
  }

  override fun onToolbarMenuReady(menu: Menu) {
    // Recomputed each time the base class reports the menu ready, so the shop badge follows
    // needsProfileSetup before delegating to super.
    badgeDrawable.setShowBadge(SettingsUtil.needsProfileSetup(false))
    super.onToolbarMenuReady(menu)
  }

  override fun onViewReady(view: View, savedInstanceState: Bundle?) {
    super.onViewReady(view, savedInstanceState)

    binding.apply {
      observableUser = UserCenterState().apply {
        // True when an update is offered; onStatusChanged(1) later hides it.
        isNewVersionShown = VersionChecker.getAvailableUpdate(context) != null
      }
      navHandler = observableUser
      // EventBus rejects a second register of the same subscriber, so the unregister in
      // onDestroyView is what lets a recreated view register again.
      EventBus.getDefault().register(this@UserCenterNavFragment)
      VersionChecker.addListener(this@UserCenterNavFragment)
      // Pushes the current profile, login, VIP and level state into the binding before any bus
      // event arrives.
      refreshAvatar()
      refreshLoginState()
      refreshVipState()
      refreshUserLevel()
      // Every stream is throttled and disposed at DESTROY_VIEW, so a recreated view does not stack
      // duplicate click handlers.
      ViewClickObservables.run {
        throttledClicks(avatar)
            .doOnNext { pickAvatar() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(tvCyvaBexIdOrPhone)
            .doOnNext { openSettingsFromId(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(tvName)
            .doOnNext { openSettingsFromName(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(tabWallet)
            .doOnNext { startFriendPage(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(tabAppearance)
            .doOnNext { openAppearanceFromTab(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(tabRingtone)
            .doOnNext { openRingtones(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(tabSticker)
            .doOnNext { openBridgeWebView(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(cvMemory)
            .doOnNext { openRecollectionList(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(cvRateUs)
            .doOnNext { openRateUs(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        throttledClicks(cvNewVersion)
            .doOnNext { updateNow() }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        // flatMap runs the membership flow inside the click stream, so it is also disposed at
        // DESTROY_VIEW. A further click while a flow is running starts another in parallel.
        throttledClicks(cvMembership)
            .flatMap { buildMembershipCard(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

      }
    }
  }

  private fun openBridgeWebView(view: View) {
    BridgeWebViewActivity.startWithUrl(context, BaseWebViewActivity.getStickerUrl())
  }

  private fun openRecollectionList(view: View) {
    RecollectionListActivity.start(context)
  }

  private fun openRateUs(view: View) {
    // Opens the rateus page under the server web URL, tagged with "support_us" as its source.
    BridgeWebViewActivity.startWithFrom(context, tc.ServerConfig.WEB_URL + "/rateus", null, "support_us")
  }

  /**
   * The Family type is requested only in normal mode with family available; otherwise the vip type
   * is null. Purchase is not shown automatically.
   */
  private fun buildMembershipCard(view: View): ObservableSource<*> {
    return BenefitGuideLauncher(this)
        .createFlowWithPurchaseOptions(
            "membership",
            vipType = if (AppChannel.isNormalMode() && ProfileHelper.isFamilyAvailable()) VipType.Family.value else null,
            autoShowPurchase = false)
  }

  private fun openSettingsFromId(view: View) {
    navigateTo(R.id.goSettings)
  }

  private fun openSettingsFromName(view: View) {
    navigateTo(R.id.goSettings)
  }

  private fun startFriendPage(view: View) {
    // Assumes the grandparent fragment is UserCenterNavHostSupportFragment; any other host makes
    // the cast throw.
    val host = requireParentFragment().requireParentFragment() as UserCenterNavHostSupportFragment
    host.start(MembershipSupportFragment())
  }

  private fun createBadgeDrawable(): BadgeDrawable {
    val context = requireContext()
    return BadgeDrawable(
        context,
        AppCompatResources.getDrawable(requireContext(), resolveThemeAttr(R.attr.preference_icon))!!)
  }

  /**
   * With no HD avatar, opens the picker with a square crop whose side is the screen content width,
   * and the result returns through onActivityResult. Otherwise it opens the existing avatar in a
   * viewer with an editing overlay.
   */
  private fun pickAvatar() {
    val url = JTProfileManager.getInstance().hdAvatarUrl
    if (url.isNullOrBlank()) {
      val w = ViewUtils.getScreenContentWidth(activity)
      MediaPickActivity.startPickFragmentSimple(this, REQ_PICK_AVATAR, true,
          ImageCropActivity.CropParams().withWidth(w).withHeight(w))
    } else {
      val image = AvatarImage(url)
      // Both are nullable vars because the overlay's callback needs the viewer, which is created
      // after the overlay. The callback relies on both being assigned before a file is chosen.
      var imageOverlay: JTAvatarOverlayView? = null
      var imageViewer: ImageEditor? = null
      // Keeps the overlay and the open viewer showing the newly chosen avatar
      imageOverlay = JTAvatarOverlayView(requireContext(), avatarFile = image, canEditPhoto = true) { file ->
        imageOverlay!!.avatarFile = file
        imageViewer!!.setItems(listOf(file))
      }
      imageViewer = AvatarImageViewerController(this, image, binding.avatar, imageOverlay).createImageViewer()
    }
  }

  /**
   * Dispatches on the chosen item id, not its position. Ids 1 and 2 open notice dialogs. Any other
   * id, such as 3 for the recollection_share item, emits true and falls through to
   * promptVipPurchase, which opens Weibo or Instagram.
   */
  private fun buildWalletAction(it: Int): Observable<*> {
    return when (it) {
      1 -> {
        val title = getString(R.string.me_wallet)
        val text = getString(R.string.select_region_mi_tips)
        val subtitle = Description.formatTitle("mi")
        val description = Description.DescriptionBuilder(text, subtitle)
            .build()
        // Notice id 1 mirrors the selected item id; the transformer ties the dialog result to the
        // hosting activity.
        DialogLauncher.Builder(this, title, Notice.NoticeBuilder(1, description)
            .build())
            .build()
            .observeResult()
            .compose(DialogLauncher.createTransformer(requireActivity()))
      }
      2 -> {
        val title = getString(R.string.i_friend_vip_title)
        val subtitle = Description.selfSubtitle()
        val description = Description.DescriptionBuilder(Description.defaultTitle(), subtitle)
            .build()
        DialogLauncher.Builder(this, title, Notice.NoticeBuilder(2, description)
            .build())
            .build()
            .observeResult()
            .compose(DialogLauncher.createTransformer(requireActivity()))
      }
      else -> Observable.just(true).doOnNext {
        handleVipResult(it)
      }
    }
  }

  /**
   * The emitted value is ignored; every call leads to the same prompt.
   */
  private fun handleVipResult(it: Boolean) {
    promptVipPurchase()
  }

  private fun openAppearanceFromTab(view: View) {
    navigateTo(R.id.goAppearanceTab)
  }

  private fun openMyQr() {
    MyQRActivity.start(requireContext())
  }

  private fun showSelectDialog() {
    showBasicSelectDialog()
  }

  private fun openAppearanceSettings() {
    navigateTo(R.id.goAppearanceSettings)
  }

  private fun openRingtones(view: View) {
    BaseActivity.launchActivity(requireContext(), RingtonesActivity::class.java)
  }

  /**
   * Only status 1 hides the new-version card; other statuses leave it as it is.
   */
  override fun onStatusChanged(status: Int) {
    if (status == 1) {
      observableUser.isNewVersionShown = false
    }
  }

  private fun showBasicSelectDialog() {
    // Ids are listed as 1, 3, 2, so display order differs from id order; buildWalletAction keys on
    // the id.
    val items = arrayListOf(
        BasicSingleSelectDialogFragment.ItemData(1, getString(R.string.mine_region_ins)),
        BasicSingleSelectDialogFragment.ItemData(3, getString(R.string.recollection_share)),
        BasicSingleSelectDialogFragment.ItemData(2, getString(R.string.i_friend_vip))
    )
    val title = getString(R.string.me_wallet)
    BasicSingleSelectDialogs
        .createForFragmentWithOptions(this, items, title)
        .flatMap { buildWalletAction(it) }
        .subscribe()
  }

  private fun refreshLoginState() {
    val loggedIn = SettingsUtil.hasUserName(context)
    // Assigning only on change avoids a redundant property notification and rebind.
    if (observableUser.isLoggedIn != loggedIn) {
      observableUser.isLoggedIn = loggedIn
    }
  }

  private fun refreshVipState() {
    // The VIP card shows when either a theme update or an app-icon update is pending.
    val vipVisible = SettingsUtil.needsThemeUpdate(context) || SettingsUtil.needsAppIconUpdate(context)
    if (observableUser.isVipVisible != vipVisible) {
      observableUser.isVipVisible = vipVisible
    }
  }

  private fun refreshAvatar() {
    val profile = JTProfileManager.getInstance()
    binding.avatar.setProfile(profile)
    val avatarView = binding.avatar
    val hdAvatarUrl = profile.hdAvatarUrl
    // Shows the default-name text when there is no HD avatar, and passes 0 otherwise.
    avatarView.setBottomText(if (hdAvatarUrl.isNullOrBlank()) R.string.mine_default_name else 0)
  }

  private fun refreshUserLevel() {
    // The first match wins. A user with both Premium and Education active gets level 2, and the
    // family channel or any active family plan gives 1 regardless of the others.
    val level = when {
      AppChannel.isFamilyChannel() || ProfileHelper.isAnyActive() -> 1
      PremiumVipState.isActive() -> 2
      EducationVipState.isActive() -> 3
      else -> 4
    }
    if (level != observableUser.level) {
      observableUser.level = level
    }
    // Rebuilds vipObj only when one of the three due dates differs from the profile, so an
    // unchanged profile does not re-notify the binding.
    if (observableUser.vipObj.familyDue != JTProfileManager.getInstance().familyDue || observableUser.vipObj.premiumDue != JTProfileManager.getInstance().premiumDue || observableUser.vipObj.kidsPremiumDue != JTProfileManager.getInstance().kidsVipDue) {
      observableUser.vipObj = JTProfileManager.getInstance().toServerFriend()
    }
  }

  private fun updateNow() {
    EventTracker.trackWithPairs("me_update_now")
    // Ignores the currently offered version before opening the store. The TYPE_LOGIN event posted
    // after this also reaches this fragment's own subscriber, which reruns refreshLoginState.
    VersionChecker.ignoreVersion(VersionChecker.getAvailableUpdate(context))
    IntentUtils2.openAppStore(context)
    EventBus.getDefault().post(DotEvent(DotEvent.TYPE_LOGIN))
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    // All three conditions must hold. The !! on mediaFile throws if the result carries no
    // "out_media" extra.
    if (resultCode == Activity.RESULT_OK && requestCode == REQ_PICK_AVATAR && data != null) {
      val mediaFile = IntentCompat.getParcelableExtra(data, "out_media", MediaFile::class.java)
      // The upload is disposed with the view, so leaving the screen cancels it.
      AccountNavFragment
          .uploadAvatar(this, mediaFile!!.file.path!!)
          .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
          .subscribe()
    }
  }

  override fun onDestroyView() {
    // Unregisters before super so no bus or version callback reaches a view that is being torn
    // down.
    EventBus.getDefault().unregister(this)
    VersionChecker.removeListener(this)
    super.onDestroyView()
  }

  /**
   * Delivered on the main thread; event types not listed here are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onDotChangedEvent(e: DotEvent) {
    when (e.type) {
      DotEvent.TYPE_VIP, DotEvent.TYPE_WALLET -> refreshVipState()
      DotEvent.TYPE_LOGIN -> refreshLoginState()
      DotEvent.TYPE_MENU -> refreshToolbarMenu()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onUserProfileChangedEvent(e: JTProfileManager.LocalChangeEvent) {
    if (e.payload.has("hdAvatarUrl")) {
      refreshAvatar()
    }
    // && binds tighter than ||, so the family and kids due-date keys refresh the menu only in the
    // kids channel, while the name and account keys always do.
    if (e.payload.has("Basic.NickName") || e.payload.has("Ue.Google") || e.payload.has("Ue.Huawei") || e.payload.has("parentPhone") || AppChannel.isKidsChannel() && (e.payload.has("familyMemberDue") || e.payload.has("kidsVipDue"))) {
      refreshToolbarMenu()
    }
    // Level and due-date changes arrive only through this local event; the server refresh handler
    // below does not call refreshUserLevel.
    if (e.isVipChanged) {
      refreshUserLevel()
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onUserProfileRefreshedEvent(e: JTProfileManager.ServerRefreshEvent) {
    if (e.payload.has("hdAvatarUrl")) {
      refreshAvatar()
    }
    // Same keys as the local handler, minus the kids-channel clause.
    if (e.payload.has("Basic.NickName") || e.payload.has("Ue.Google") || e.payload.has("Ue.Huawei") || e.payload.has("parentPhone")) {
      refreshToolbarMenu()
    }
  }

  /**
   * The custom channel opens Weibo and all others open Instagram; the click is tracked in both
   * cases.
   */
  private fun promptVipPurchase() {
    if (AppChannel.isCustomChannel()) {
      IntentUtils2.openWeibo(context)
    } else {
      IntentUtils2.openInstagram(context)
    }
    MeTracker.meMenuClick()
  }

  private companion object {
    const val MENU_SCAN = 1
    const val MENU_WALLET = 2
    const val MENU_SHOP = 3
    /**
     * Shares the value 1 with MENU_SCAN, but request codes and menu ids are compared in separate
     * places, so they do not clash.
     */
    const val REQ_PICK_AVATAR = 1
  }
}
