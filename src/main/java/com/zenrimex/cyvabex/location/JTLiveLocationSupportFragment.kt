/*
 * Shows a live-location page: a map presenter plus a bottom sheet list whose row 0 is always the
 * user's own sharing, followed by sharings with known friends. onViewCreatedSupport lays out the
 * sheet for the kids, wide-pad and narrow-pad cases, then initialises the map presenter, whose
 * ready callback runs onInitialize. onInitialize loads cached sharings and re-queries the server
 * each time the sticky SupportVisibleEvent arrives, until the next SupportInvisibleEvent.
 * loadSharings keeps the adapter, the map presenter and focusHelper on the same list, and
 * applySharingUpdate opens a focus view for one sharing. Share actions first pass
 * requestShareLocation (permission plus location settings), then getRxShareLocation to choose who
 * to share with.
 */
package com.zenrimex.cyvabex.location

import com.zenrimex.cyvabex.livelocation.JTLiveLocationAdapter

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.doOnLayout
import androidx.core.view.doOnNextLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.base.BaseSupportFragment
import com.zenrimex.cyvabex.conf.view.SheetBehavior
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.ui.pick.PickUserButtonClickFunction
import com.cyvabex.R
import com.cyvabex.databinding.LiveLocationSupportFragmentBinding
import app.message.MainRealmHolder as RealmManager
import app.dialog2.ConfirmDialog as AlertDialogFragment
import io.reactivex.rxjava3.core.Observable
import app.profile.ProfileHelper as FamilyPolicy
import app.friend2.FriendOps as FriendDbHelper
import app.friend2.getDisplayName
import recyclerview.insets.applyPaddingDefaults as applyInsetsPadding
import windowinsets.setInsetsListener as doOnApplyInsets
import io.realm.RealmResults
import kotlinx.coroutines.launch
import location.LocationSettingsChecker
import com.zenrimex.cyvabex.location.LocationUtils as LiveLocationHelper
import map.EmptyLiveLocationMap
import map.LiveLocationMap
import map.MySharingChangedEvent
import app.group3.PickUserFragment
import app.group3.PickUserDialogLauncher as PickUserHelper
import app.group3.PeopleGroup as PickUserResult
import account.Schedulers as AppSchedulers
import account.EventBus as RxBus
import account.NetworkTransformers as RxTransformers
import account.RxViews
import app.util2.StoreChannel as AppVariant
import app.util2.LiveLocationConfig as GooglePlayServices
import app.util2.LogUtil as JTLogger
import utils.LocationPermissionHelper
import app.util2.ThemeUtils
import app.binding2.ViewBindingDelegate as FragmentViewBindingDelegate

/**
 * Acts as both click listeners of the list adapter; loadSharings registers it when it first
 * creates the adapter.
 */
class JTLiveLocationSupportFragment : BaseSupportFragment(R.layout.live_location_support_fragment),
    BaseQuickAdapter.OnItemClickListener,
    BaseQuickAdapter.OnItemChildClickListener {
    private val binding: LiveLocationSupportFragmentBinding by FragmentViewBindingDelegate()
    /**
     * Realm query of local friends, created once by the first loadSharings call. Its change
     * listener drops list rows whose friend object was deleted; onDestroyView removes the
     * listeners.
     */
    private var friends: RealmResults<ServerFriend>? = null
    /**
     * Lazy because it needs the view binding; it is first used in onViewCreatedSupport.
     */
    private val sheetBehavior by lazy { SheetBehavior.from(binding.sheetLayout) }
    /**
     * Null until the first loadSharings call, so every `adapter?.` call before that does nothing.
     */
    private var adapter: JTLiveLocationAdapter? = null
    private val profileManager = JTProfileManager.getInstance()
    /**
     * Chosen once: a Google map only when not the kids variant and
     * GooglePlayServices.isAvailable() returns true, otherwise an empty map. The callback given to
     * the Google map routes a sharing into applySharingUpdate, the same path a list tap takes.
     */
    private val sharingPresenter: LiveLocationMap by lazy {
        if (!AppVariant.isKids() && GooglePlayServices.isAvailable()) {
            GoogleLiveLocationMap(requireContext()) { sharing: JTLiveLocationSharing -> applySharingUpdate(sharing) }
        } else {
            EmptyLiveLocationMap()
        }
    }

    /**
     * True while the share-back dialog chain from applyLoadedSharings is subscribed, so a later
     * server refresh does not start a second chain of dialogs.
     */
    private var requesting = false
    /**
     * One-shot callback for whichever launcher returns next; both launchers clear it after calling
     * it, so it never fires for a later result.
     */
    private var resultCallback: ((ActivityResult) -> Unit)? = null
    private var sharingLauncher: ActivityResultLauncher<*>? = null
    private var activityLauncher: ActivityResultLauncher<*>? = null
    /**
     * Lifecycle handed to LiveLocationMonitor.startLocationUpdates; it follows page visibility
     * through onSupportVisible and onSupportInvisible.
     */
    private val lifecycleHolder = LifecycleHolder()
    /**
     * Non-null while one sharing is focused. applySharingUpdate ignores new focus requests while
     * it is set, and the dismissal callback passed to show() resets it.
     */
    private var focusHelper: JTLiveLocationFocusHelper? = null

    companion object {
        /**
         * Emits false unless location sharing is possible, the family feature is available and a
         * parent friend exists. Otherwise it shares with that parent and emits true once per
         * server reply, showing a toast. Server errors reach the subscriber; onInitialize turns
         * them into a failure dialog.
         */
        fun checkShareLocationAllowed(context: Context): Observable<Boolean> =
            if (LiveLocationHelper.canShareLocation(context) && FamilyPolicy.isFamilyAvailable()) {
                val friend = FriendDbHelper.getParent(RealmManager.getRealm(), false).first(null)
                if (friend != null) {
                    // copyFromRealm gives an unmanaged object, so the uid read inside the network
                    // chain does not depend on the Realm instance.
                    val familyMember = RealmManager.getRealm().copyFromRealm(friend)
                    if (familyMember != null) {
                        val message = context.getString(
                            R.string.live_location_auto_share_notice,
                            context.getString(R.string.live_location_auto_share_target)
                        )
                        // map { true } turns any server reply into true. The toast runs for each
                        // item after the ioToMain transformer.
                        ApiClientHelper.getInstance().liveLocationShare(
                            familyMember.uid
                        ).map { true }.compose(RxTransformers.ioToMain())
                            .doOnNext { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
                    } else {
                        Observable.just(false)
                    }
                } else {
                    Observable.just(false)
                }
            } else {
                Observable.just(false)
            }

        /**
         * Non-kids builds always emit true at once. In kids builds requestShare passes through the
         * two helper steps, and the final filter drops false. So requestShare = false gives an
         * observable that completes without emitting, and any flatMap chained after it never runs.
         */
        fun buildShareLocationRequest(
            fragment: Fragment,
            person: Person? = null,
            requestShare: Boolean = true
        ): Observable<Boolean> {
            if (!AppVariant.isKids()) return Observable.just(true)
            return Observable.just(requestShare).flatMap {
                hasRequestOrNull(
                    fragment,
                    it
                )
            }
                .flatMap { friendCheck(person, fragment, it) }
                .filter { it }
        }

        /**
         * Emits requestShare unchanged; fragment is not read here.
         */
        private fun hasRequestOrNull(fragment: Fragment, requestShare: Boolean): Observable<Boolean> {
            return Observable.just(requestShare)
        }

        /**
         * Emits requestShare unchanged; person and fragment are not read here.
         */
        private fun friendCheck(person: Person?,
            fragment: Fragment,
            requestShare: Boolean
        ): Observable<Boolean> {
            return Observable.just(requestShare)
        }
    }

    /**
     * On pad-capable builds whose home layout is not w600dp, returns false so the host handles
     * back. Otherwise an open focus view consumes back first, and only if it does not is the page
     * popped; this path always reports handled.
     */
    override fun onBackPressedSupport(): Boolean {
        if (AppVariant.isPadLayoutSupported() && !ProHelper.getInstance().isHomeLayoutW600dp(requireContext())) return false
        if (focusHelper?.handleBackPressed() != true) pop()
        return true
    }

    /**
     * In kids builds the peek height is re-read after the next layout, so it keeps matching the
     * sheet container's height after rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (AppVariant.isKids()) {
            binding.sheetContainer.doOnNextLayout {
                sheetBehavior.peekHeight = it.height
            }
        }
        focusHelper?.onConfigurationChanged()
    }

    /**
     * Launchers are registered in onCreate because registerForActivityResult must be called before
     * the fragment reaches STARTED. Both forward their result to resultCallback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharingLauncher = registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) {
            resultCallback?.invoke(it)
            resultCallback = null
        }
        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) {
            resultCallback?.invoke(it)
            resultCallback = null
        }
    }

    /**
     * Removes the Realm listeners so deletions no longer touch the list, and detaches the adapter
     * from the RecyclerView. The monitor is released, and it is stopped outright only when the
     * profile holds zero sharings.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        friends?.removeAllChangeListeners()
        binding.recyclerView.adapter = null
        val serviceManager = LiveLocationMonitor
        serviceManager.release()
        if (profileManager.getLiveLocationSharingCount() == 0) serviceManager.stop()
    }

    /**
     * Kids builds go through onBackPressedSupport, so an open focus view closes before the page
     * pops.
     */
    override fun onHomeUpPressedSupport() {
        if (AppVariant.isKids()) onBackPressedSupport() else pop()
    }

    /**
     * In grid mode a child click acts like a row click, so it focuses the sharing. In list mode it
     * opens relation details for the sharing's friend: inside the home fragment on pad-capable
     * builds without the w600dp layout, otherwise as a page started from this fragment.
     */
    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        with(adapter as JTLiveLocationAdapter) {
            if (isGridMode()) {
                onItemClick(adapter, view, position)
                return
            }
            val sharing = getItem(position) as JTLiveLocationSharing
            val person =
                Person.create(sharing.toUser.serverFriend).setTrackFrom(trackFrom).setTrackSource(trackFrom)
            if (AppVariant.isPadLayoutSupported() && !ProHelper.getInstance()
                    .isHomeLayoutW600dp(requireContext())
            ) {
                (requireActivity() as MainSupportActivity).getHomeFragment()
                    .startFragment(JTRelationDetailsSupportFragment.newInstance(person))
            } else {
                JTRelationDetailsSupportFragment.start(this@JTLiveLocationSupportFragment, person)
            }
        }
    }

    /**
     * Every tap focuses the tapped sharing. Row 0 is the user's own sharing and also checks
     * location. Without permission it runs the full request flow. With permission it checks
     * location settings. An ApiException other than SETTINGS_CHANGE_UNAVAILABLE reruns the request
     * flow, and SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    override fun onItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        val item = adapter.getItem(position) as JTLiveLocationSharing
        applySharingUpdate(item)
        if (position == 0) {
            if (!LiveLocationHelper.hasLocationPermission(requireContext())) {
                requestShareLocation().compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW)).subscribe()
            } else {
                lifecycleScope.launch {
                    try {
                        LocationSettingsChecker.check(
                            requireContext(),
                            LiveLocationHelper.createLocationRequest(),
                            true
                        )
                    } catch (e: ApiException) {
                        if (e.statusCode != LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE) {
                            requestShareLocation().compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW)).subscribe()
                        } else {
                            JTLogger.w(className, "onItemClick SETTINGS_CHANGE_UNAVAILABLE:$e")
                        }
                    }
                }
            }
        }
    }

    /**
     * Called when the server query fails: the adapter resets its rows and the focus view gets the
     * same data.
     */
    private fun onClearSharings() {
        adapter?.apply {
            reset()
            focusHelper?.updateSharings(data)
        }
    }

    // asks whether to share back with friends who share with us but are not shared with yet
    private fun applyLoadedSharings(sharings: List<JTLiveLocationSharing>) {
        // A row qualifies when the user's side is not "start" and not acknowledged, the friend's
        // side is "start", and the friend is not the current user. For example, a friend sharing
        // "start" with the user while the user's side is "stop" and unacknowledged gets a dialog.
        Observable.fromArray(*sharings.toTypedArray())
            .filter {
                it.fromUser.shareStatus != "start"
                    && !it.fromUser.ack
                    && it.toUser.shareStatus == "start"
                    && it.toUser.uid != profileManager.uid
            }
            .concatMap { sharing ->
                val name = sharing.toUser.serverFriend.getDisplayName()
                // concatMap shows one dialog at a time; the next appears only after the previous
                // dialog and its share call complete. Only a positive answer (true) passes the
                // filter and reaches liveLocationShare for that friend.
                AlertDialogFragment.Builder(this)
                    .setIcon(ThemeUtils.getAttrDrawable(this, R.attr.liveLocationDialogIcon))
                    .setTitle(getString(R.string.share_live_location))
                    .setMessage(getString(R.string.live_location_share_back_message, name, name))
                    .setPositiveButton(getString(R.string.live_location_share_back))
                    .setNegativeButton(getString(R.string.cancel))
                    .setListener { }
                    .build()
                    .show()
                    .filter { it }
                    .flatMap { ApiClientHelper.getInstance().liveLocationShare(sharing.toUser.uid) }
            }
            .doOnSubscribe { requesting = true }
            .doFinally { requesting = false }
            .subscribe()
    }

    /**
     * Does nothing while a focus view is already open. The first callback swaps an updated sharing
     * in at the old one's index. The second removes a sharing's row and pushes the remaining list
     * to the map with exclude = false; rows not in the adapter are ignored.
     */
    private fun applySharingUpdate(sharing: JTLiveLocationSharing) {
        if (focusHelper != null) return
        focusHelper = JTLiveLocationFocusHelper(this, sharing, { old, new ->
            adapter?.data?.apply {
                val i = indexOf(old)
                if (i != -1) {
                    remove(old)
                    add(i, new)
                }
            }
        }) {
            adapter?.data?.apply {
                val i = indexOf(it)
                if (i != -1) {
                    adapter?.notifyItemRemoved(i)
                    removeAt(i)
                    sharingPresenter.setSharings(this, false)
                }
            }
        }

        // Outside kids builds the sheet is collapsed so the map is visible behind the focus view.
        if (!AppVariant.isKids()) sheetBehavior.collapse()
        // Runs when the focus view closes: it clears focusHelper so a new focus can open, shows
        // the sheet again and unfocuses the map. Kids builds also restore the title, re-add menu
        // item 2 that was removed when focusing, and in day mode reset the page background.
        focusHelper?.show(binding.toolbar.id) {
            focusHelper = null
            binding.sheetContainer.visibility = View.VISIBLE
            getSharingPresenter().focus(null)
            if (AppVariant.isKids()) {
                binding.toolbar.setTitle(R.string.live_location)
                binding.toolbar.menu.run {
                    add(0, 2, 0, R.string.live_location_share)
                        .setIcon(ThemeUtils.getAttrDrawable(this@JTLiveLocationSupportFragment, R.attr.liveLocationShareIcon))
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
                if (!ThemeUtils.isNightMode(this)) requireView().setBackgroundColor(
                    ThemeUtils.getAttrColor(
                        this,
                        R.attr.liveLocationPageBackground
                    )
                )
            }
        }
        // The sheet stays hidden while a sharing is focused; the show() callback makes it visible
        // again.
        binding.sheetContainer.visibility = View.GONE
        getSharingPresenter().focus(sharing)
        // Kids focus state: location title, no share item (id 2), and the focus background in day
        // mode only.
        if (AppVariant.isKids()) {
            binding.toolbar.setTitle(R.string.location)
            binding.toolbar.menu.removeItem(2)
            if (!ThemeUtils.isNightMode(this)) requireView().setBackgroundColor(
                ThemeUtils.getAttrColor(
                    this,
                    R.attr.liveLocationFocusBackground
                )
            )
        }
    }

    /**
     * The plain SupportInvisibleEvent ends the running query subscription through takeUntil in
     * onInitialize. Removing the sticky visible event stops a later subscriber from seeing the
     * page as visible. The holder then goes to stopped.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        RxBus.post(SupportInvisibleEvent())
        RxBus.removeStickyEvent(SupportVisibleEvent::class.java)
        lifecycleHolder.stopLifecycle()
    }

    /**
     * The sticky post reaches the subscription in onInitialize even if it subscribes later, and
     * starts a fresh server query.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        RxBus.postSticky(SupportVisibleEvent())
        lifecycleHolder.startLifecycle()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // Top inset is never applied here. The bottom inset is applied unless this is a
        // pad-capable build without the w600dp home layout.
        view.applyInsetsPadding(
            top = false,
            bottom = !AppVariant.isPadLayoutSupported() || ProHelper.getInstance()
                .isHomeLayoutW600dp(requireContext())
        )
        binding.toolbar.applyInsetsPadding(false, true, false, false)
        // The sheet can never be hidden. The default peek height from dimens is replaced in the
        // kids and pad branches below.
        sheetBehavior.apply {
            isHideable = false
            peekHeight = resources.getDimensionPixelSize(R.dimen.live_location_sheet_peek_height)
        }
        // The add-friends icon is tinted from the theme only in day mode.
        with(binding.ivAddFriends) {
            if (!ThemeUtils.isNightMode(this@JTLiveLocationSupportFragment)) imageTintList = ColorStateList.valueOf(
                ThemeUtils.getAttrColor(this@JTLiveLocationSupportFragment,
                    R.attr.liveLocationAddFriendsTint
                )
            )
        }
        // Kids: the sheet starts expanded with no top margin, and after the first layout its peek
        // height equals the container's measured height.
        if (AppVariant.isKids()) {
            sheetBehavior.expand()
            binding.sheetContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> { topMargin = 0 }
            binding.sheetContainer.doOnLayout {
                sheetBehavior.peekHeight = it.height
            }
            binding.recyclerView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                topMargin = ThemeUtils.dp2px(this@JTLiveLocationSupportFragment, 12F)
            }
            binding.toolbar.setTitle(R.string.live_location)
            binding.toolbar.menu.run {
                // Menu item id 2 is the share action handled in onToolbarMenuClick;
                // applySharingUpdate removes and restores the same id.
                add(0, 2, 0, R.string.live_location_share)
                    .setIcon(ThemeUtils.getAttrDrawable(this@JTLiveLocationSupportFragment, R.attr.liveLocationShareIcon))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
            binding.toolbar.setOnMenuItemClickListener { item -> onToolbarMenuClick(item) }
        } else if (AppVariant.isPadLayoutSupported()) {
            // Wide pad layout: the sheet becomes a 360dp-wide panel pinned to the start edge at
            // 82.5% of the parent height, biased to the bottom. For example, a 1000px-tall parent
            // gives an 825px-tall sheet touching the bottom.
            if (ProHelper.getInstance().isHomeLayoutW600dp(requireContext())) {
                binding.toolbar.navigationIcon = ThemeUtils.getAttrDrawable(this, R.attr.liveLocationNavigationIcon)
                binding.sheetContainer.run {
                    val layout = parent as ConstraintLayout
                    val constraintSet = ConstraintSet()
                    constraintSet.clone(layout)
                    constraintSet.clear(id)
                    constraintSet.connect(id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                    constraintSet.connect(id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    constraintSet.connect(id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                    constraintSet.connect(id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
                    constraintSet.constrainPercentHeight(id, 0.825F)
                    constraintSet.setHorizontalBias(id, 0F)
                    constraintSet.setVerticalBias(id, 1F)
                    constraintSet.constrainWidth(id, ThemeUtils.dp2px(this@JTLiveLocationSupportFragment, 360F))
                    constraintSet.applyTo(layout)
                    updateLayoutParams<ViewGroup.MarginLayoutParams> {
                        marginStart = ThemeUtils.dp2px(this@JTLiveLocationSupportFragment, 32F)
                        topMargin = 0
                    }
                }
                // Peek is 135dp and the sheet starts expanded. The callback switches the list to
                // the 5-column grid only while collapsed.
                sheetBehavior.peekHeight = ThemeUtils.dp2px(this, 135F)
                sheetBehavior.expand()
                sheetBehavior.addSheetCallback(object : SheetBehavior.SheetCallback() {
                    override fun onStateChanged(sheet: View, newState: Int) {
                        // grid layout while the sheet is collapsed
                        setGridColumns(newState == SheetBehavior.STATE_COLLAPSED)
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float, offset: Float) {
                    }

                })
            } else {
                // Narrow pad layout: peek = dimen + 56dp + bottom inset, recomputed on each inset
                // change. For example, 200px + 112px (56dp at density 2) + 48px inset = 360px.
                binding.toolbar.navigationIcon = null
                binding.sheetContainer.doOnApplyInsets { _, insets ->
                    sheetBehavior.peekHeight = resources.getDimensionPixelSize(R.dimen.live_location_sheet_peek_height) +
                        ThemeUtils.dp2px(this, 56F) + insets.bottom
                }
            }
        }
        // When the map is ready, onInitialize sets up the data flows, then the guide is shown and
        // location is requested. A granted result refreshes the user's own row.
        getSharingPresenter().init(this, R.id.live_location_map_container) {
            onInitialize()
            ProHelper.getInstance().showLiveLocationGuide(this)
                .flatMap { requestShareLocation() }
                .doOnNext { if (it.granted) onMySharingChanged() }
                .compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }
        val sharingPresenter = getSharingPresenter()
        sharingPresenter.bindLocationButton(binding.fabLocation)
    }

    /**
     * Kids builds look up the first parent. If the list already has a sharing to that parent with
     * the user's side at "start", an info dialog is shown, otherwise a confirmation dialog; the
     * observable emits what the dialog emits, or false when there is no parent. Other builds open
     * a friend picker.
     */
    private fun getRxShareLocation(): Observable<*> {
        if (AppVariant.isKids()) {
            return FriendDbHelper
                .getParent(RealmManager.getRealm(), false)
                .firstOrNull()
                ?.let {
                    (adapter?.data?.firstOrNull { sharing -> sharing.toUser.uid == it.uid }).run {
                        if (this?.fromUser?.shareStatus == "start") {
                            AlertDialogFragment.Builder(this@JTLiveLocationSupportFragment)
                                .setIcon(ThemeUtils.getAttrDrawable(this@JTLiveLocationSupportFragment, R.attr.liveLocationDialogIcon))
                                .setMessage(getString(R.string.live_location_sharing_already))
                                .setPositiveButton(getString(R.string.ok))
                                .build()
                                .show()
                        } else {
                            AlertDialogFragment.Builder(this@JTLiveLocationSupportFragment)
                                .setIcon(ThemeUtils.getAttrDrawable(this@JTLiveLocationSupportFragment, R.attr.liveLocationDialogIcon))
                                .setMessage(getString(R.string.live_location_share_with_message, it.getDisplayName()))
                                .setPositiveButton(getString(R.string.live_location_start_sharing))
                                .setNegativeButton(getString(R.string.cancel))
                                .setListener { }
                                .build()
                                .show()
                        }
                    }
                }
                ?: Observable.just(false)
        } else {
            // The picker shares with every picked uid in one call. Errors are swallowed and still
            // yield true. Friends the user already shares with ("start") are passed as disabled
            // uids.
            return PickUserHelper.Builder(childFragmentManager, "type_friends")
                .setTitleText(getString(R.string.share_live_location))
                .setButtonClickFunction(object : PickUserButtonClickFunction() {
                    override fun onButtonClick(result: PickUserResult, fragment: PickUserFragment): Observable<Boolean> {
                        return ApiClientHelper.getInstance()
                            .liveLocationShare(*result.people.map { (it as Person).uid }.toTypedArray())
                            .compose(RxTransformers.ioToMain())
                            .flatMap { Observable.just(true) }
                            .doOnError { }
                            .onErrorReturnItem(true)
                            .doOnSubscribe { }
                    }
                }).setDisabledUids(adapter?.data
                    ?.filter { it.fromUser.shareStatus == "start" }
                    ?.map { it.toUser.uid }
                    ?.let { ArrayList(it) }
                ).build()
                .observe()
        }
    }

    /**
     * Builds the list as the user's own sharing at index 0, then each server sharing whose target
     * matches a local friend (kids builds: only a parent, and only when family is available).
     * Unmatched sharings get a fire-and-forget server delete with errors ignored. For example,
     * server rows A and B with only A a local friend give [mine, A] and a delete for B.
     */
    private fun loadSharings(
        friends: List<JTLiveLocationSharing>,
        exclude: Boolean = false
    ): List<JTLiveLocationSharing> {
        if (this.friends == null) {
            this.friends = FriendDbHelper.queryFriends(RealmManager.getRealm())
            // Only deletions matter. A friend object that is no longer valid marks its row for
            // removal, and the server sharing is deleted too.
            this.friends?.addChangeListener { _, changeSet ->
                if (changeSet.deletionRanges.isNotEmpty()) {
                    adapter?.let { adapter ->
                        val size = adapter.data.size
                        if (size > 0) {
                            // index 0 is the user's own sharing
                            for (i in size - 1 downTo 1) {
                                val sharing = adapter.getItem(i)!!
                                if (!sharing.toUser.serverFriend.isValid) {
                                    adapter.notifyItemRemoved(i)
                                    adapter.data.removeAt(i)
                                    ApiClientHelper.getInstance().liveLocationDelete(sharing.toUser.uid)
                                        .subscribeOn(AppSchedulers.io())
                                        .onErrorResumeWith(Observable.empty())
                                        .subscribe()
                                }
                            }
                            sharingPresenter.setSharings(adapter.data, false)
                            focusHelper?.updateSharings(adapter.data)
                        }
                    }
                }
            }
        }
        var newData = arrayListOf(JTLiveLocationSharing.createMySharing())
        friends.forEach {
            val serverFriend = this.friends?.firstOrNull { friend ->
                friend.uid == it.toUser.uid
                    && (!AppVariant.isKids() || friend.relationship == "parent" && FamilyPolicy.isFamilyAvailable())
            }
            if (serverFriend != null) {
                it.toUser.serverFriend = serverFriend
                newData.add(it)
            } else {
              ApiClientHelper.getInstance().liveLocationDelete(it.toUser.uid)
                  .subscribeOn(AppSchedulers.io())
                  .onErrorResumeWith(Observable.empty())
                  .subscribe()
            }
        }
        // The first call creates the adapter, wires this fragment as its listeners and binds it to
        // the RecyclerView. On the wide pad layout with a collapsed sheet it starts in grid mode;
        // later calls only replace the data.
        adapter?.setSharings(newData)
            ?:run {
                adapter = JTLiveLocationAdapter(newData).apply {
                    onItemClickListener = this@JTLiveLocationSupportFragment
                    onItemChildClickListener = this@JTLiveLocationSupportFragment
                    bindToRecyclerView(binding.recyclerView)
                }
                if (AppVariant.isPadLayoutSupported() && ProHelper.getInstance().isHomeLayoutW600dp(requireContext()) && sheetBehavior.state == SheetBehavior.STATE_COLLAPSED) setGridColumns(true)
            }
        getSharingPresenter().setSharings(newData, exclude)
        focusHelper?.updateSharings(newData)
        return newData
    }

    @JvmName("sharingPresenterOf")
    private fun getSharingPresenter() = sharingPresenter

    /**
     * No-op without an adapter or when the mode is unchanged. Grid mode uses 5 columns. The
     * adapter keeps the mode so onItemChildClick can treat child clicks as row clicks.
     */
    private fun setGridColumns(gridMode: Boolean) {
        adapter?.apply {
            if (isGridMode() == gridMode) return
            if (gridMode) {
                binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 5)
            } else {
                binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            }
            setGridMode(gridMode)
        }
    }

    /**
     * Only menu id 2 is handled, and returning true marks it consumed. The chain runs
     * buildShareLocationRequest, then permission, then target selection for granted results.
     */
    private fun onToolbarMenuClick(item: MenuItem): Boolean {
        val single = item.itemId == 2
        if (single) {
            buildShareLocationRequest(this, null, false)
                .flatMap { requestShareLocation() }
                .filter { it.granted }
                .flatMap {
                    getRxShareLocation()
                }
                .compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }
        return single
    }

    /** The focus view's request: permission and location settings, as the list's own row asks. */
    fun requestLocationPermission(): Observable<LocationPermissionHelper.Result> = requestShareLocation()

    /**
     * Emits exactly one permission result, then completes. When granted, it first runs the
     * location-settings check in the view lifecycle scope; an ApiException is logged and does not
     * stop the emission. Observable.create bridges that coroutine into Rx. Granted results refresh
     * the user's own row unless forPhone is set.
     */
    private fun requestShareLocation(forPhone: Boolean = false): Observable<LocationPermissionHelper.Result> {
        return Observable.just(true)
            .flatMap { LocationPermissionHelper.request(this, forPhone) }
            .flatMap { permission ->
                Observable.create<LocationPermissionHelper.Result> { emitter ->
                    if (!permission.granted) {
                        emitter.onNext(permission)
                        emitter.onComplete()
                    } else viewLifecycleOwner.lifecycleScope.launch {
                        try {
                            LocationSettingsChecker.check(
                                requireContext(),
                                LiveLocationHelper.createLocationRequest(),
                                true
                            )
                        } catch (e: ApiException) {
                            JTLogger.w(className, "requestShareLocation:$e")
                        }
                        emitter.onNext(permission)
                        emitter.onComplete()
                    }
                }
            }
            .doOnNext {
                if (it.granted && !forPhone) onMySharingChanged()
            }
    }

    override fun getTrackFrom(): String? {
        return "liveLocation"
    }

    /**
     * Visibility signals for onInitialize: the visible event is posted sticky and starts a query,
     * and the invisible event ends it.
     */
    class SupportVisibleEvent

    class SupportInvisibleEvent

    /**
     * Sets up three subscriptions, all ended at DESTROY_VIEW. The first loads cached sharings with
     * exclude = true, optionally auto-shares once in kids mode, and merges in a server query run
     * on each sticky visible event after waitUntilReady. The second refreshes the user's own row
     * on MySharingChangedEvent. The third starts a share flow for each add-friends click.
     */
    private fun onInitialize() {
        val bus = RxBus
        Observable.just(profileManager.getLiveLocationSharings())
            .map { ArrayList(it) }
            .doOnNext {
                loadSharings(it, true)
            }
            .flatMap {
                // `!= true` also covers null arguments. The flag is removed on subscribe, so a
                // recreated view does not auto-share again.
                if (arguments?.getBoolean("arg_kids_auto_share") != true) {
                    Observable.just(false)
                } else {
                    checkShareLocationAllowed(requireContext())
                        .doOnNext { if (it) onMySharingChanged() }
                        .doOnError { JTLogger.w(className, "auto share failed:$it") }
                        .onErrorResumeNext {
                            // A failed auto-share shows a dialog, and the chain continues with
                            // false instead of erroring.
                            AlertDialogFragment.Builder(this)
                                .setIcon(ThemeUtils.getAttrDrawable(this, R.attr.liveLocationDialogIcon))
                                .setMessage(getString(R.string.live_location_auto_share_failed))
                                .setPositiveButton(getString(R.string.ok))
                                .build()
                                .show()
                                .map { false }
                        }
                        .doOnSubscribe { arguments?.remove("arg_kids_auto_share") }
                }
            }
            .mergeWith(
                RxTransformers.waitUntilReady(true)
                    .flatMap { bus.toObservableSticky(SupportVisibleEvent::class.java) }
                    .flatMap {
                        // Each query stores the result in the profile, then rebuilds the list and
                        // offers share-back unless a dialog chain is already running. Errors clear
                        // the list and are swallowed, so the merged stream survives until the next
                        // visible event.
                        ApiClientHelper.getInstance().liveLocationQuery()
                            .doOnNext { profileManager.setLiveLocationSharings(it) }
                            .compose(RxTransformers.ioToMain())
                            .doOnSubscribe { }
                            .doOnError { onClearSharings() }
                            .onErrorResumeWith(Observable.empty())
                            .doOnNext {
                                val sharings = loadSharings(it)
                                if (!requesting) applyLoadedSharings(sharings)
                            }
                            .map { true }
                            .onErrorResumeNext { _: Throwable -> Observable.empty() }
                            .takeUntil(bus.toObservable(SupportInvisibleEvent::class.java))
                    }
            )
            .compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        bus.toObservable(MySharingChangedEvent::class.java)
            .observeOn(AppSchedulers.main())
            .doOnNext { onMySharingChanged() }
            .compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        RxViews.clicks(binding.ivAddFriends)
            .flatMap { requestShareLocation() }
            .filter { it.granted }
            .flatMap { getRxShareLocation() }
            .compose(bindUntilEvent(app.lifecycle.LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    /**
     * Replaces row 0 with a freshly created own sharing. It relies on loadSharings having put the
     * user's own sharing at index 0, then refreshes that row in the adapter, the map and the focus
     * view.
     */
    private fun onMySharingChanged() {
        // The page's own position updates run while it shows (lifecycleHolder); onDestroyView pauses them.
        LiveLocationMonitor.startLocationUpdates(lifecycleHolder)
        adapter?.apply {
            data.removeAt(0)
            data.add(0, JTLiveLocationSharing.createMySharing())
            refreshMySharing(true)
            sharingPresenter.updateMySharing(data)
            focusHelper?.updateMySharing(data)
        }
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun getClassName(): String {
        return "JTLiveLocationSupportFragment"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    /**
     * Minimal LifecycleOwner driven only by startLifecycle (ON_START, reaching STARTED) and
     * stopLifecycle (ON_STOP, back to CREATED).
     */
    class LifecycleHolder: LifecycleOwner {
        private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }

        override val lifecycle: Lifecycle
            get() = lifecycleRegistry

        fun startLifecycle() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun stopLifecycle() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }
    }
}
