/*
 * Lists the members of one server group, read live from the main Realm by the group id passed to
 * newInstance, and lets the user tick several of them. Each tick or untick updates the toolbar
 * count, and the bottom bar with voice and video call buttons slides in once more than one member
 * is selected. A call goes through an optional paid-benefit prompt for more than 16 members, then
 * a permission request, then starts a conference call with the group and the selected members.
 * Realm change listeners keep the list, the selection and the group data current while the view
 * exists, and are removed in onDestroyView.
 */
package com.zenrimex.cyvabex.ui.newchat

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportNewChatMembersBinding
import com.cyvabex.ui.CallHelper
import app.dialog2.ConfirmDialog as MessageDialogFragment
import app.group.GroupTasks
import app.util2.ActivityUtil
import app.util2.GroupMemberOps
import util.PermissionHelper
import helper.ViewUtils
import com.trello.rxlifecycle4.android.FragmentEvent
import io.realm.OrderedCollectionChangeSet
import io.realm.RealmResults
import app.dialog.MessageDialogFragment as ProgressDialogFragment
import io.reactivex.rxjava3.core.Observable
import app.group2.GroupSync
import app.group2.ServerGroupQueries
import query.ServerMemberNames
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.analytics.events.PayTracker
import app.binding2.ViewBindingDelegate
import account.ViewClickObservables
import app.vip.BenefitGuideLauncher
import app.vip.VipGate

class JTNewChatMembersSupportFragment : BaseLayoutFragment2(R.layout.fragment_support_new_chat_members),
    BaseQuickAdapter.OnItemChildClickListener {

    private val binding: FragmentSupportNewChatMembersBinding by ViewBindingDelegate()

    /**
     * Nullable because it is read straight from the arguments; serverGroups below needs it to be
     * set, so the fragment must be built with newInstance.
     */
    private val serverGroupId by lazy { requireArguments().getString(KEY_SERVER_GROUP_ID) }

    /**
     * Lazy, so the query runs once per fragment and its results outlive the view; each new view
     * attaches fresh listeners to the same results.
     */
    private val serverMembers by lazy {
        GroupSync.queryGroupMembers(
            MainRealmHolder.obtainMainRealm(),
            serverGroupId,
            true
        )
    }

    private val serverGroups by lazy {
        ServerGroupQueries.queryServerGroups(
            MainRealmHolder.obtainMainRealm(),
            serverGroupId!!,
            true
        )
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        // The lambda gets the selection size every time the adapter changes the selection, which
        // drives the title and the bottom bar.
        val adapter = MembersAdapter(serverMembers, { updateTitle(it) })
        // Row clicks toggle selection inside the adapter, while child clicks (the avatar) come
        // back to this fragment to open a profile.
        adapter.onItemClickListener = adapter
        adapter.onItemChildClickListener = this
        adapter.bindToRecyclerView(binding.recycler)
        serverMembers.addChangeListener(object : RealmAdapterListener(adapter) {
            override fun onChange(t: RealmResults<*>, changeSet: OrderedCollectionChangeSet) {
                // The base listener handles the change first, so the adapter's data is current
                // before the selection is checked against it.
                super.onChange(t, changeSet)
                // Only membership changes can affect the selection
                if (changeSet.state == OrderedCollectionChangeSet.State.INITIAL
                    || changeSet.insertionRanges.isNotEmpty()
                    || changeSet.deletionRanges.isNotEmpty()
                ) {
                    // On the first result set this also adds the current user to the selection,
                    // because refreshSelection adds them when they are not yet selected.
                    adapter.refreshSelection()
                }
            }
        })

        serverGroups.addChangeListener(object : RealmAdapterListener() {
            // Runs when the number of matching group rows changes; with no row there is nothing to
            // refresh.
            override fun onItemCountChanged(count: Int, initial: Boolean) {
                val serverGroup = serverGroups.firstOrNull()
                if (serverGroup != null) {
                    // Both refresh tasks run together; errors are swallowed so a failed refresh
                    // ends quietly, and the work is dropped when the view is destroyed.
                    Observable.merge(
                        GroupTasks.refreshGroupNameChain(serverGroup.groupId),
                        GroupTasks.updateGroupAfterAction(serverGroup.groupId, serverGroup.createTime)
                    ).onErrorResumeWith(Observable.empty())
                        .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                        .subscribe()
                }
            }
        })

        // Both call buttons share one click handler, which picks the call type from the view id.
        ViewUtils.setTint(binding.bottomBar.imageVoiceCall, ActivityUtil.getColor(this, R.color.new_chat_call_tint))
        ViewClickObservables.clicks(binding.bottomBar.imageVoiceCall)
            .doOnNext { onViewClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
        ViewUtils.setTint(binding.bottomBar.imageVideoCall, ActivityUtil.getColor(this, R.color.new_chat_call_tint))
        ViewClickObservables.clicks(binding.bottomBar.imageVideoCall)
            .doOnNext { onViewClick(it) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()

        initCallButtons()
    }

    private fun initCallButtons() {
        // In this screen the bottom bar offers calls only; the chat button is hidden.
        binding.bottomBar.imageChat.visibility = View.GONE
        binding.bottomBar.imageVoiceCall.visibility = View.VISIBLE
        binding.bottomBar.imageVideoCall.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Without this the lazy results would keep calling listeners that hold the destroyed
        // view's adapter.
        serverMembers.removeAllChangeListeners() // 解除服务器查询绑定
        serverGroups.removeAllChangeListeners()
        binding.recycler.adapter = null
    }

    private fun onViewClick(view: View) {
        when (view.id) {
            R.id.image_voice_call -> checkLargeMeetingAndCall(false)
            R.id.image_video_call -> checkLargeMeetingAndCall(true)
            else -> startChat()
        }
    }

    private fun checkLargeMeetingAndCall(isVideoCall: Boolean) {
        // The selection lives in the adapter, so it is read from the adapter currently bound to
        // the list.
        val membersAdapter = binding.recycler.adapter as MembersAdapter
        val members = membersAdapter.selectedMembers
        // Large calls without the benefit go through the purchase guide first
        val isLargeMeeting = members.size > 16 && !VipGate.isVip()
        if (isLargeMeeting) {
            MessageDialogFragment.Builder(this)
                .setConfirmText(
                    getString(
                        if (isVideoCall) R.string.cm_meeting_region_2_video else R.string.cm_meeting_region_2_audio
                    )
                )
                .setCancelText(getString(R.string.Cancel))
                .setMessage(getString(R.string.meeting_group_free))
                .build()
                .show()
                .filter { it }
                .flatMap {
                    BenefitGuideLauncher(this).buildFlow(
                        PayTracker.formatFrom(
                            "largeMeeting", "group"
                        )
                    )
                }
                .filter { it.code == -1 }
                .doOnNext { startCallFlow(isVideoCall, members) }
                .subscribe()
        } else {
            startCallFlow(isVideoCall, members)
        }
    }

    private fun startCallFlow(isVideoCall: Boolean, members: List<ServerMember>) {
        Observable.just(isVideoCall)
            .flatMap {
                // Video calls request the video permission set, voice calls the audio set; only a
                // confirmed result goes on.
                if (it) PermissionHelper.requestVideoPermissions(this)
                else PermissionHelper.requestAudioPermissions(this)
            }
            .filter { it.isConfirmed }
            .doOnNext {
                // No call is started if the group row is absent.
                val serverGroup = serverGroups.firstOrNull() ?: return@doOnNext
                // The group is passed as the call's target and each selected member becomes a
                // participant.
                val context = requireContext()
                CallHelper.startConferenceCall(
                    context,
                    Person.create(serverGroup),
                    isVideoCall,
                    members.map { Person.fromServerMember(it) }.toMutableList()
                )
                // After the call starts, the back stack is popped to the friends screen, passing
                // true.
                popTo(JTNewChatFriendsSupportFragment::class.java, true)
            }
            .doOnSubscribe {
                // The progress dialog shows when the chain is subscribed and is dismissed in
                // doFinally on completion, error or disposal.
                ProgressDialogFragment.showInFragment(this)
            }
            .doFinally { ProgressDialogFragment.dismissFromFragment(this) }
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun updateTitle(selectedCount: Int) {
        // Example: 3 selected gives the title followed by " (3) " and shows the bottom bar; 1
        // selected shows " (1) " but hides it; 0 gives the bare title.
        getSupportToolbar().title =
            getString(R.string.show_del_member) + if (selectedCount > 0) " ($selectedCount) " else ""
        setBottomBarVisible(selectedCount > 1)
    }

    private fun setBottomBarVisible(visible: Boolean) {
        val bottomBar = binding.bottomBar.root
        // Cancels a slide still running so a quick toggle does not leave the bar mid-animation.
        bottomBar.clearAnimation()
        // Animates only when visibility actually changes, so repeated calls with the same value do
        // nothing.
        if ((bottomBar.visibility == View.VISIBLE) != visible) {
            bottomBar.visibility = if (visible) View.VISIBLE else View.GONE
            // The bar slides 100dp: in from below, slowing at the end, when shown, and out
            // downward, speeding up, when hidden, over 200 ms.
            ActivityUtil.dp2px(this, 100f).toFloat().let {
                val animation = if (visible)
                    TranslateAnimation(0f, 0f, it, 0f)
                        .apply { interpolator = DecelerateInterpolator() }
                else TranslateAnimation(0f, 0f, 0f, it)
                    .apply { interpolator = AccelerateInterpolator() }
                animation.duration = 200
                bottomBar.startAnimation(animation)
            }
        }
    }

    private fun startChat() {
        val membersAdapter = binding.recycler.adapter as MembersAdapter
        val members = membersAdapter.selectedMembers
        // One selected member opens a one-to-one chat; any other count creates a group with an
        // empty name from the selection.
        if (members.size == 1) {
            val person = Person.create(members.single())
            openChat(person)
        } else {
            val context = requireContext()
            val name = ""
            GroupMemberOps.createGroup(
                context,
                name,
                members.map { Person.create(it) },
                false
            )
                .onErrorResumeWith(Observable.empty())
                .doOnNext {
                    openGroupChat(it)
                }
                .doOnSubscribe {
                    ProgressDialogFragment.showInFragment(this)
                }
                .doFinally { ProgressDialogFragment.dismissFromFragment(this) }
                .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
                .subscribe()
        }
    }

    private fun openGroupChat(serverGroup: ServerGroup) {
        val person = Person.create(serverGroup)
        openChat(person)
    }

    private fun openChat(person: Person) {
        // Opens the chat and pops this screen off the back stack, so back does not return to the
        // member picker.
        startWithPopTo(
            ChatSupportFragment.newInstance(person),
            this@JTNewChatMembersSupportFragment.javaClass,
            true
        )
    }

    /**
     * Only the avatar is registered as a child click view, so this opens the tapped member's
     * relation details with this screen's trackFrom.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val serverMember = adapter.getItem(position) as ServerMember
        JTRelationDetailsSupportFragment.open(
            this, Person.create(serverMember).withFromPage(trackFrom).putUserInfoPreviousPage(
                trackFrom
            )
        )
    }

    override        fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getTrackFrom(): String? {
        return "newChat"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getClassName(): String = "JTNewChatMembersSupportFragment"

    /**
     * Holds the selection as a list of member objects, which the fragment reads directly when
     * starting calls or chats.
     */
    class MembersAdapter constructor(
        data: List<ServerMember>,
        private val onSelectedListChanged: (count: Int) -> Unit
    ) :
        BaseQuickAdapter<ServerMember, BaseViewHolder>(
            R.layout.item_new_chat_group_member,
            data
        ),
        BaseQuickAdapter.OnItemClickListener {
        val selectedMembers = ArrayList<ServerMember>()
        /**
         * Read once when the adapter is built; it marks the current user's row as locked and
         * always selected.
         */
        private val myUserId = JTProfileManager.getInstance().userId

        // Drops selections that left the group and keeps the current user selected
        fun refreshSelection() {
            val oldSize = selectedMembers.size
            var containMySelf = false
            if (oldSize > 0) {
                // Walks backwards so removing an entry does not shift entries not yet visited.
                for (i in oldSize - 1 downTo 0) {
                    val member = selectedMembers[i]
                    if (member.uid == myUserId) {
                        containMySelf = true
                    }

                    // Removes entries no longer present in the adapter's current data, such as
                    // members who left the group.
                    if (member !in mData) {
                        selectedMembers.remove(member)
                    }
                }
            }

            if(!containMySelf) {
                mData.find { it.uid == myUserId }
                    ?.let {
                        if (it !in selectedMembers) {
                            selectedMembers.add(it)
                            // Only this row is redrawn, since the check mark of every other row is
                            // unchanged.
                            notifyItemChanged(mData.indexOf(it))
                        }
                    }
            }

            // Reports only when the size changed: if one member leaves and the current user is
            // added, the count stays the same and the title is not redrawn.
            if (oldSize != selectedMembers.size) {
                onSelectedListChanged(selectedMembers.size)
            }
        }

        override fun convert(helper: BaseViewHolder, item: ServerMember) {
            helper.getView<AvatarView>(R.id.avatar).setServerMember(item)
            helper.getView<JTNameTextView>(R.id.name_tv).apply {
                text = ServerMemberNames.displayName(item)
                setStatusObject(item)
            }
            // The check icon is visible only for selected members, the same state onItemClick sets
            // directly on click.
            helper.setGone(R.id.selected_tv, selectedMembers.contains(item))
            // The current user's row is disabled, so the selection refreshSelection adds for them
            // is not meant to be toggled off.
            val enabled = item.uid != myUserId
            helper.setEnabled(R.id.selected_tv, enabled)
            helper.setEnabled(R.id.item_layout, enabled)
        }

        override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val holder = super.onCreateDefViewHolder(parent, viewType)
            val selectedTv = holder.getView<ImageView>(R.id.selected_tv)
            // The icon is always drawn in its selected state; selection is shown only by whether
            // it is visible.
            selectedTv.isSelected = true
            holder.addOnClickListener(R.id.avatar)
            return holder
        }

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            val member = getItem(position) as ServerMember
            val selectedIcon = view.findViewById<View>(R.id.selected_tv)
            // remove returns true when the member was selected, so one call both checks and
            // unselects; the icon is updated in place rather than rebinding the row.
            if (selectedMembers.remove(member)) {
                selectedIcon.visibility = View.GONE
            } else {
                selectedMembers.add(member)
                selectedIcon.visibility = View.VISIBLE
            }
            // Reported on every click, even when the count stays above or below the bottom bar's
            // threshold.
            onSelectedListChanged(selectedMembers.size)
        }
    }

    companion object {
        const val KEY_SERVER_GROUP_ID = "keyServerGroupId"
        fun newInstance(serverGroupId: String): JTNewChatMembersSupportFragment {
            val fragment = JTNewChatMembersSupportFragment()
            // The id stored here is the one serverGroupId reads back and both Realm queries filter
            // on.
            fragment.arguments = bundleOf(KEY_SERVER_GROUP_ID to serverGroupId)
            return fragment
        }
    }
}
