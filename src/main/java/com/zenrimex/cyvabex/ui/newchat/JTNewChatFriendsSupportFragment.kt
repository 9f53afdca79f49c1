/*
 * Shows a picker for starting a new conversation. It lists friends from a live Realm query, lets
 * the user tick any number of them, and then opens a chat, talkie or call with one friend, or
 * creates a group first when several are chosen. A bit mask from the arguments decides which
 * header entries and action buttons appear and which title shows; onNewBundle can replace the mask
 * and reapplies all three. The adapter owns the selection list and reports each change of its size
 * back to the fragment, which updates the title count and slides the bottom action panel in or
 * out. A change listener on the query results toggles the list title, installs an empty view and
 * drops selections for friends that have left the results.
 */
package com.zenrimex.cyvabex.ui.newchat

import app.util2.isEnabledUnrestricted
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.databinding.DataBindingUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.base.transactionWithAnimations
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledSupportFragment
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.talkie.JTTalkieSupportFragment
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.ui.CallHelper
import app.friends2.AddFriendsSupportFragment
import app.binding2.ViewBindingDelegate as FragmentBindingDelegate
import ui.conf.ConfJoinSupportFragment
import ui.conf.ConfNewSupportFragment
import app.calllog2.ConversationManager
import databinding.EmptyNewChatFriendsBinding
import databinding.FragmentSupportNewChatFriendsBinding
import app.dialog2.ConfirmDialog
import friendname.resolveDisplayName
import app.calllog.playback.ImChatManager
import io.realm.Sort
import app.lifecycle.LifecycleEvent
import app.dialog.MessageDialogFragment
import app.analytics.events.PayTracker
import app.newchat.NewChatPublicAccountsFragment
import io.reactivex.rxjava3.core.Observable
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import res.R
import account.ViewClickObservables
import app.util2.ActivityUtil
import app.util2.GroupMemberOps
import util.PermissionHelper
import app.util2.StoreChannel
import helper.ViewUtils as ViewStyles
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class JTNewChatFriendsSupportFragment :
    BaseLayoutFragment2(R.layout.fragment_support_new_chat_friends),
    BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Filters on relationType 13, leaves out the user's own uid, keeps only uids matching the
     * "9999_*" pattern, and sorts ascending by sortKey. The query is async, so results can start
     * empty and later fill in through the change listener. Being lazy, it is built on first use in
     * onViewCreatedSupport and reused when the view is recreated, which is why onDestroyView
     * strips its listeners.
     */
    private val serverFriends by lazy {
        MainRealmHolder.obtainMainRealm().where(ServerFriend::class.java)
            .equalTo("relationType", 13)
            .notEqualTo("uid", JTProfileManager.getInstance().userId)
            .like("uid", "9999_*")
            .sort("sortKey", Sort.ASCENDING)
            .findAllAsync()
    }
    override fun getClassName(): String = "JTNewChatFriendsSupportFragment"
    private val binding: FragmentSupportNewChatFriendsBinding by FragmentBindingDelegate()
    /**
     * Starts as IM only but is replaced in onCreate. If the arguments lack the key, getInt yields
     * 0 and no flag is set.
     */
    private var typeMasks = FLAG_TYPE_IM

    /**
     * The data list is the live query result, while selection is kept in a separate list. The
     * callback receives the new selection size after each change.
     */
    class FriendsAdapter(
        data: List<ServerFriend>,
        private val onSelectedListChanged: (Int) -> Unit
    ) : BaseQuickAdapter<ServerFriend, BaseViewHolder>(R.layout.item_new_chat_friend, data),
        BaseQuickAdapter.OnItemClickListener {

        val selectedFriends: MutableList<ServerFriend> = ArrayList()

        /**
         * Walks backwards so that removing an entry never shifts an index that is still to be
         * visited. Example: three friends are selected and one leaves mData, so the size goes from
         * 3 to 2 and the callback receives 2. When nothing is removed, no callback fires.
         */
        fun pruneSelection() {
            val size = selectedFriends.size
            if (size > 0) {
                for (i in (size - 1) downTo 0) {
                    val item = selectedFriends[i]
                    if (!mData.contains(item)) {
                        selectedFriends.remove(item)
                    }
                }
            }
            if (size != selectedFriends.size) {
                onSelectedListChanged.invoke(selectedFriends.size)
            }
        }

        override fun convert(helper: BaseViewHolder, item: ServerFriend) {
            (helper.getView(R.id.avatar) as AvatarView).setFriend(item)
            (helper.getView(R.id.name) as JTNameTextView).apply {
                text = item.resolveDisplayName()
                setStatusObject(item)
            }
            helper.setGone(R.id.image_check, selectedFriends.contains(item))
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val baseViewHolder = super.onCreateDefViewHolder(parent, viewType)
            (baseViewHolder.getView(R.id.image_check) as ImageView).isSelected = true
            // Avatar taps go to the fragment's onItemChildClick and open the friend's details,
            // while taps elsewhere on the row toggle the selection in onItemClick.
            baseViewHolder.addOnClickListener(R.id.avatar)
            return baseViewHolder
        }

        /**
         * Toggles the friend in or out of the selection and flips the tick view directly instead
         * of rebinding the row. remove returns false when the friend was not selected, and that
         * falls through to add.
         */
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val item = getItem(position)
            if (selectedFriends.remove(item)) {
                view.findViewById<View>(R.id.image_check).isGone = true
            } else {
                selectedFriends.add(item)
                view.findViewById<View>(R.id.image_check).isGone = false
            }
            onSelectedListChanged.invoke(selectedFriends.size)
        }

    }

    private class EmptyStateObserver(
        private val friendsAdapter: FriendsAdapter,
        private val fragment: JTNewChatFriendsSupportFragment
    ) : RealmAdapterListener(friendsAdapter, 1) {

        /**
         * Count 0 hides the list title above the friends. The empty view is inflated only while
         * the adapter has none, so later empty results do not stack views or add more click
         * subscriptions.
         */
        override fun onItemCountChanged(count: Int, initial: Boolean) {
            friendsAdapter.headerLayout.findViewById<View>(R.id.friends_title)
                .isVisible = count > 0
            if (count == 0) {
                if (friendsAdapter.emptyViewCount == 0) {
                    val binding: EmptyNewChatFriendsBinding = DataBindingUtil.inflate(
                        fragment.layoutInflater, R.layout.empty_new_chat_friends, null, false
                    )
                    // Each throttled tap on the add-friends text first asks for parental control,
                    // and the screen opens only for values that request emits. The chain ends when
                    // the fragment's view is destroyed.
                    ViewClickObservables.throttledClicks(binding.textAddFriends)
                        .flatMap {
                            ProHelper.getInstance()
                                .requestParentalControl(fragment, JTKidsParentControlManager.JTKidsParentControlFrom.AddFriends)
                        }.doOnNext {
                            fragment.start(AddFriendsSupportFragment())
                        }
                        .compose(fragment.bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                        .subscribe()
                    friendsAdapter.setEmptyView(binding.root)
                }
                // Padding toggles between 0 with no friends and 116dp when rows exist, which
                // leaves room at the bottom of a filled list.
                fragment.binding.recyclerView.updatePadding(bottom = 0)
            } else {
                fragment.binding.recyclerView.updatePadding(bottom = ActivityUtil.dpToPx(fragment, 116f))
            }
            if (!initial) {
                // Pruning runs only when initial is false, so selections are dropped for
                // friends that are no longer in the adapter data.
                friendsAdapter.pruneSelection()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no arguments are set; launch always sets them.
        typeMasks = requireArguments().getInt(KEY_TYPE_MASKS)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val header = View.inflate(requireContext(), R.layout.header_new_chat_friends, null)
        // The three conference entries need both the CONF flag and isEnabledUnrestricted.
        // updateHeaderVisibility repeats this rule, so both places must change together.
        val isEnableConf = (typeMasks and FLAG_TYPE_CONF) != 0 && isEnabledUnrestricted
        header.findViewById<View>(R.id.new_conference).apply {
            isVisible = isEnableConf
            setOnClickListener { openNewConf(it) }
        }
        header.findViewById<View>(R.id.join_conference).apply {
            isVisible = isEnableConf
            setOnClickListener { openConfJoin(it) }
        }
        header.findViewById<View>(R.id.scheduled_conference).apply {
            isVisible = isEnableConf
            setOnClickListener { openScheduledConf(it) }
        }
        header.findViewById<View>(R.id.new_group_chat).apply {
            setOnClickListener { openGroupsChat(it) }
        }
        header.findViewById<View>(R.id.public_accounts).apply {
            // Visible only in family mode, with the IM flag set and at least one stored
            // conversation.
            isVisible = StoreChannel.isFamilyMode() && (typeMasks and FLAG_TYPE_IM) != 0 &&
                    ConversationManager.queryConversations(MainRealmHolder.obtainMainRealm()).isNotEmpty()
            setOnClickListener { openPublicAccounts(it) }
        }
        // The adapter is new on each view creation, so the selection starts empty. This is why the
        // title is set with 0 at the end of this method.
        FriendsAdapter(serverFriends) { onSelectionCountChanged(it) }.apply {
            addHeaderView(header)
            // Keeps the header with its conference and group entries visible while the empty view
            // is shown.
            setHeaderAndEmpty(true)
            onItemClickListener = this
            onItemChildClickListener = this@JTNewChatFriendsSupportFragment
            bindToRecyclerView(binding.recyclerView)
            // The listener is added after binding to the RecyclerView, because the observer reads
            // the adapter's header and the fragment's binding. It is removed in onDestroyView.
            serverFriends.addChangeListener(EmptyStateObserver(this, this@JTNewChatFriendsSupportFragment))
        }

        // Tints an action button and routes its throttled clicks until the view is destroyed
        fun bindActionView(actionView: View) {
            ViewStyles.applyColor(actionView, ActivityUtil.getAttrColor(this, R.attr.newChatActionColor))
            ViewClickObservables.throttledClicks(actionView)
                .doOnNext { onActionViewClick(it) }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }

        // Every action button runs through onActionViewClick. The chat button has no case of its
        // own there and falls into the else branch.
        bindActionView(binding.layoutActions.imageChat)
        bindActionView(binding.layoutActions.imageVoiceCall)
        bindActionView(binding.layoutActions.imageVideoCall)
        bindActionView(binding.layoutActions.imageTalkie)
        // In day mode the talkie icon gets a white tint on top of the shared action colour.
        if (!ActivityUtil.isNightMode(this)) {
            binding.layoutActions.imageTalkie.imageTintList = ColorStateList.valueOf(Color.WHITE)
        }

        updateActionVisibility()
        updateTitle(0)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The lazy query outlives the view, and without this the observer would keep touching the
        // destroyed binding and old adapter.
        serverFriends.removeAllChangeListeners()
        binding.recyclerView.adapter = null
    }

    override fun onNewBundle(bundle: Bundle?) {
        super.onNewBundle(bundle)
        if (bundle != null) {
            // -1 marks a bundle without a mask. An unchanged mask skips the refresh. The current
            // selection count is kept in the recomputed title.
            val typeMasks = bundle.getInt(KEY_TYPE_MASKS, -1)
            if (typeMasks != -1 && typeMasks != this.typeMasks) {
                this.typeMasks = typeMasks
                (binding.recyclerView.adapter as FriendsAdapter).let {
                    updateTitle(it.selectedFriends.size)
                }
                updateActionVisibility()
                updateHeaderVisibility()
            }
        }
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        if (StoreChannel.isFamilyMode()) {
            // Menu.FIRST is used as both the id and the order of the single add-friend item, which
            // shows only in family mode.
            menu.add(Menu.NONE, Menu.FIRST + 0, Menu.FIRST + 0, R.string.add_friend).apply {
                setIcon(R.drawable.ic_add_friend)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                ActivityUtil.bindMenuAction(this@JTNewChatFriendsSupportFragment, this) {
                    openAddFriends()
                }
            }
        }
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Tags the Person with this screen's trackFrom, "newChat", as both its source page and the
        // previous page.
        val item = adapter.getItem(position) as ServerFriend
        val personSupplied = Person.create(item).withFromPage(trackFrom).putUserInfoPreviousPage(trackFrom)
        JTRelationDetailsSupportFragment.start(this, personSupplied)
    }

    override fun getSupportToolbar(): MaterialToolbar? = binding.toolbar

    override fun getTrackFrom(): String? = "newChat"

    override fun getSupportHideSoftInput(): Boolean = false

    /**
     * Called by the adapter with the new count. Any count above zero brings the panel in, and zero
     * sends it out.
     */
    private fun onSelectionCountChanged(selectedCount: Int) {
        updateTitle(selectedCount)
        animateBottomPanel(selectedCount > 0)
    }

    private fun animateBottomPanel(animateIn: Boolean) {
        val controlRoot = binding.layoutActions.root
        // Cancels any slide still running, so quick toggles start from a settled state.
        controlRoot.clearAnimation()
        // Returns early when the panel already matches the target, so repeated selections do not
        // replay the slide.
        if (controlRoot.isVisible == animateIn) return
        controlRoot.isGone = !animateIn
        // Example: when showing, the panel starts 100dp below its place and decelerates up over
        // 200ms; when hiding, it accelerates down by the same distance.
        val translateDist = ActivityUtil.dpToPx(this, 100f).toFloat()
        val animation = if (animateIn) {
            TranslateAnimation(0f, 0f, translateDist, 0f).apply {
                interpolator = DecelerateInterpolator()
            }
        } else {
            TranslateAnimation(0f, 0f, 0f, translateDist).apply {
                interpolator = AccelerateInterpolator()
            }
        }
        animation.duration = 200
        controlRoot.startAnimation(animation)
    }

    private fun updateTitle(selectedCount: Int) {
        val typeMasks = typeMasks
        // TALKIE wins over IM, and a mask with neither gives the call title. Example: IM|TALKIE
        // with 3 selected gives the talkie title followed by " (3) ", trailing space included.
        val title = when {
            (typeMasks and FLAG_TYPE_TALKIE) != 0 -> getString(R.string.new_chat_title_talkie)
            (typeMasks and FLAG_TYPE_IM) != 0 -> getString(R.string.new_chat_title_chat)
            else -> getString(R.string.new_chat_title_call)
        }
        binding.toolbar.title = if (selectedCount <= 0) title else "$title ($selectedCount) "
    }

    /**
     * Voice and video lead to calls, talkie to a talkie, and any other id, the chat button
     * included, to a plain chat.
     */
    private fun onActionViewClick(view: View) {
        when (view.id) {
            R.id.image_voice_call -> {
                confirmCallWithSelection(false)
            }
            R.id.image_video_call -> {
                confirmCallWithSelection(true)
            }
            R.id.image_talkie -> {
                startChatWithSelection(true)
            }
            else -> {
                startChatWithSelection(false)
            }
        }
    }

    /**
     * With exactly one friend, that person's state is updated first and the chat or talkie opens
     * in the callback. Any other count creates a group. A failure is turned into an empty stream,
     * so nothing opens, and doFinally still closes the loading dialog.
     */
    private fun startChatWithSelection(talkie: Boolean) {
        val friends = (binding.recyclerView.adapter as FriendsAdapter).selectedFriends
        if (friends.size == 1) {
            val person = Person.create(friends[0])
            ImChatManager.updatePersonState(person) {
                openChatOrTalkie(talkie, person)
            }
        } else {
            GroupMemberOps.createGroup(requireContext(), "",
                friends.map { Person.create(it) }, false)
                .onErrorResumeWith(Observable.empty())
                .doOnNext {
                    openChatOrTalkie(talkie, Person.create(it))
                }
                .doOnSubscribe {
                    showLoadingDialog()
                }
                .doFinally {
                    dismissLoadingDialog()
                }
                .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    /**
     * With one friend, the call starts only after the video or audio permission is granted. With
     * more, up to 16 friends or large-meeting access go straight to the group flow. Example: 17
     * friends without access show a dialog, and the flow continues only if the user confirms and
     * the benefit flow returns code -1.
     */
    private fun confirmCallWithSelection(isVideoCall: Boolean) {
        val friends = (binding.recyclerView.adapter as FriendsAdapter).selectedFriends
        if (friends.size == 1) {
            Observable.just(isVideoCall)
                .flatMap {
                    requestCallPermission(it)
                }
                .filter {
                    isGranted(it)
                }
                .doOnNext {
                    startSingleChat(friends, isVideoCall)
                }
                .subscribe()
        } else {
            if (friends.size <= 16 || VipGate.canUseLargeMeeting()) {
                startGroupFlow(isVideoCall, friends)
            } else {
                ConfirmDialog
                    .Builder(this)
                    .setMessage(
                        getString(
                            if (isVideoCall) R.string.large_meeting_video_tip else R.string.large_meeting_voice_tip,
                        )
                    )
                    .setConfirmText(getString(R.string.large_meeting_upgrade))
                    .setCancelText(getString(R.string.cancel))
                    .build()
                    .observe()
                    .filter {
                        it
                    }
                    .flatMap {
                        BenefitGuideLauncher(this).buildFlow(
                            PayTracker.formatFrom("largeMeeting", "group"),
                        )
                    }
                    .filter {
                        it.code == -1
                    }
                    .doOnNext {
                        startGroupFlow(isVideoCall, friends)
                    }
                    .subscribe()
            }
        }
    }

    /**
     * Order of steps: permission, keep only granted results, create the group, then start the
     * call. The loading dialog appears on subscribe, so it is already up during the permission
     * prompt, and doFinally closes it on completion, error or disposal.
     */
    private fun startGroupFlow(
        isVideoCall: Boolean,
        friends: List<ServerFriend>
    ) {
        Observable.just(isVideoCall)
            .flatMap {
                requestCallPermission(it)
            }
            .filter {
                isGranted(it)
            }
            .flatMap {
                createGroupFromFriends(friends)
            }
            .doOnNext {
                openGroupChat(isVideoCall, it, friends)
            }
            .doOnSubscribe {
                showLoadingDialog()
            }
            .doFinally {
                dismissLoadingDialog()
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun createGroupFromFriends(
        friends: List<ServerFriend>
    ) = GroupMemberOps.createGroup(requireContext(), "",
        friends.map { Person.create(it) }, true)
        .onErrorResumeWith(Observable.empty())

    private fun openGroupChat(isVideoCall: Boolean, group: ServerGroup, friends: List<ServerFriend>) {
        // The picked friends are passed as the call list. The pop afterwards removes this picker
        // once the call has started.
        CallHelper.startCallWithList(requireContext(), Person.create(group), isVideoCall, friends.map { Person.create(it) }.toMutableList())
        pop()
    }

    /**
     * Video calls ask for the video permission and all other calls for the audio permission.
     */
    private fun requestCallPermission(
        isVideo: Boolean
    ) = when {
        isVideo -> PermissionHelper.requestVideoPermission(this)
        else -> PermissionHelper.requestAudioPermission(this)
    }

    private fun isGranted(it: PermissionHelper.PermissionState) = it.granted

    /**
     * Uses only the first friend, since the caller has checked for exactly one. The video flag is
     * passed through, so this single method covers both voice and video calls.
     */
    private fun startSingleChat(
        friends: List<ServerFriend>,
        isVideoCall: Boolean
    ) {
        CallHelper.startVoiceCall(
            requireContext(),
            Person.create(friends[0]),
            isVideoCall,
            "new_chat_button"
        )
        pop()
    }

    private fun showLoadingDialog() {
        MessageDialogFragment.showInFragmentCancelable(this)
    }

    private fun dismissLoadingDialog() {
        MessageDialogFragment.dismissFromFragment(this)
    }

    /**
     * A talkie opens from the person's uid alone. A chat opens through startWithPopTo, which is
     * given this fragment's class.
     */
    private fun openChatOrTalkie(isTalkie: Boolean, person: Person) {
        when {
            isTalkie -> {
                JTTalkieSupportFragment.start(this, person.uid)
            }
            else -> {
                startWithPopTo(ChatSupportFragment.newInstance(person), javaClass, true)
            }
        }
    }

    private fun openAddFriends() {
        start(AddFriendsSupportFragment())
    }

    private fun openPublicAccounts(view: View) {
        start(NewChatPublicAccountsFragment())
    }

    /**
     * Opens only when checkCallBusy returns false. The scheduled-conference entry makes no such
     * check.
     */
    private fun openNewConf(view: View) {
        if (!CallHelper.checkCallBusy(requireContext())) {
            ConfNewSupportFragment.start(this)
        }
    }

    private fun openConfJoin(view: View) {
        if (!CallHelper.checkCallBusy(requireContext())) {
            start(ConfJoinSupportFragment())
        }
    }

    private fun openScheduledConf(view: View) {
        ConfScheduledSupportFragment.startSchedule(this, null)
    }

    /**
     * Passes this screen's own arguments on, so the groups screen gets the same type mask.
     */
    private fun openGroupsChat(view: View) {
        start(NewChatGroupsFragment.newInstance(requireArguments()))
    }

    /**
     * Voice and video share the CONF flag. Chat follows IM and talkie follows TALKIE.
     */
    private fun updateActionVisibility() {
        binding.layoutActions.imageChat.isVisible = (typeMasks and FLAG_TYPE_IM) != 0
        binding.layoutActions.imageVoiceCall.isVisible = (typeMasks and FLAG_TYPE_CONF) != 0
        binding.layoutActions.imageVideoCall.isVisible = (typeMasks and FLAG_TYPE_CONF) != 0
        binding.layoutActions.imageTalkie.isVisible = (typeMasks and FLAG_TYPE_TALKIE) != 0
    }

    private fun updateHeaderVisibility() {
        val header = (binding.recyclerView.adapter as FriendsAdapter).headerLayout
        val isEnableConf = (typeMasks and FLAG_TYPE_CONF) != 0 && isEnabledUnrestricted
        header.findViewById<View>(R.id.new_conference).isVisible = isEnableConf
        header.findViewById<View>(R.id.join_conference).isVisible = isEnableConf
        header.findViewById<View>(R.id.scheduled_conference).isVisible = isEnableConf
        header.findViewById<View>(R.id.public_accounts).isVisible = StoreChannel.isFamilyMode() && (typeMasks and FLAG_TYPE_IM) != 0 &&
                ConversationManager.queryConversations(MainRealmHolder.obtainMainRealm()).isNotEmpty()
    }

    companion object {

        private const val KEY_TYPE_MASKS = "keyTypeMasks"
        /**
         * Each flag is a single bit, so flags combine with or. Example: IM|TALKIE is 0b101, which
         * is 5.
         */
        const val FLAG_TYPE_IM = 0b0_001
        const val FLAG_TYPE_CONF = 0b0_010
        const val FLAG_TYPE_TALKIE = 0b0_100

        /**
         * Stores the mask under KEY_TYPE_MASKS, where onCreate reads it back.
         */
        fun launch(supportFragment: FragmentNavigator, typeMasks: Int) {
            supportFragment.transactionWithAnimations()
                .start(
                    JTNewChatFriendsSupportFragment().apply {
                        arguments = bundleOf(
                            KEY_TYPE_MASKS to typeMasks
                        )
                    }
                )
        }
    }

}
