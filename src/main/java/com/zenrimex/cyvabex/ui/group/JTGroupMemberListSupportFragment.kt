/*
 * Shows the members of one group in a Realm-backed list with search, pull-to-refresh, add-friend
 * buttons and a long-press menu. onViewCreatedSupport queries the members once and uses that
 * result both as the full set and as the shown set. A listener on the full set keeps the toolbar
 * count current, and a RealmAdapterListener on the shown set feeds changes into the adapter.
 * Typing in the search view swaps the shown set for a filtered sub-query and moves the adapter
 * listener onto it. The companion's popup menu is shared with other FragmentNavigator callers and
 * picks its items from the current user's role.
 */
package com.zenrimex.cyvabex.ui.group

import app.analytics.events.FriendEvents
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.core.view.MenuCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import account.ViewClickObservables
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.db.ServerMember
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.zenrimex.cyvabex.view.JTNameTextView
import app.dialog2.ConfirmDialog
import databinding.FragmentSupportGroupMemberListBinding
import databinding.JtGroupMemberListHeaderItemBinding
import app.dialog.MessageDialogFragment
import app.friend.AddFriendLauncher
import app.group2.ServerGroupQueries
import app.group2.findAdmin
import app.group2.findMemberByUid
import app.group2.getMemberDisplayName
import app.group2.isFamily
import app.group2.isOwner
import app.group2.queryGroupMembers
import io.realm.Case
import io.realm.RealmResults
import app.lifecycle.LifecycleEvent
import app.message.RealmAdapterListener
import app.message.MainRealmHolder.obtainMainRealm
import res.R
import app.group.GroupTasks
import app.util2.ActivityUtil
import app.util2.DrawableUtils
import util.setStrokedBackground
import app.binding2.ViewBindingDelegate

class JTGroupMemberListSupportFragment : BaseLayoutFragment2(R.layout.jt_fragment_group_member_list),
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.OnItemLongClickListener,
        BaseQuickAdapter.OnItemChildClickListener,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        SwipeRefreshLayout.OnRefreshListener {

    private val binding: FragmentSupportGroupMemberListBinding by ViewBindingDelegate()
    /**
     * Both result fields stay null until onViewCreatedSupport, so the non-null getters below throw
     * if called before the view exists.
     */
    private var membersShownResults: RealmResults<ServerMember>? = null
    private var membersAllResults: RealmResults<ServerMember>? = null
    private val membersAll: RealmResults<ServerMember>
        get() = membersAllResults!!
    private val membersShown: RealmResults<ServerMember>
        get() = membersShownResults!!
    private lateinit var adapter: GroupMemberListAdapter
    private lateinit var changeListener: RealmAdapterListener
    /**
     * Last positive member count shown in the title; onMembersChanged changes it only when the
     * count differs and is above zero.
     */
    private var memberCount = 0
    /**
     * Holds the trimmed query, so filterMembers can skip a re-query when only surrounding
     * whitespace changed.
     */
    private var keyword = ""
    /**
     * Needs the "key_group_id" argument that newInstance sets; it throws if the argument is absent
     * or the group is not in the main Realm.
     */
    private val group by lazy {
        ServerGroupQueries.findServerGroup(obtainMainRealm(), requireArguments().getString("key_group_id")!!)!!
    }

    override fun getTrackFrom(): String {
        return "groupMemberList"
    }

    override fun getClassName(): String {
        return "JTGroupMemberListSupportFragment"
    }

    override fun getSupportHideSoftInput(): Boolean {
        return false
    }

    override fun getSupportToolbar(): MaterialToolbar {
        return binding.toolbar
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        FriendEvents.trackGroupMembersPage()
        val realm = obtainMainRealm()
        val members = queryGroupMembers(realm, group.groupId, false)
        // At first the full set and the shown set are the same RealmResults object; they only
        // diverge once a non-empty search keyword is applied.
        membersAllResults = members
        membersShownResults = members
        memberCount = members.size
        updateTitle()
        // The count listener sits on the full set, so the title keeps showing total membership
        // while a search filter is active.
        members.addChangeListener { results, _ ->
            onMembersChanged(results)
        }
        adapter = GroupMemberListAdapter(membersShown)
        // True for every non-family group; for a family group, true only when the admin's uid
        // equals the current user's uid.
        val adminIsMe = !group.isFamily || group.findAdmin()?.uid == JTProfileManager.getInstance().ueUid
        if (adminIsMe) {
            val headerBinding = DataBindingUtil.inflate<JtGroupMemberListHeaderItemBinding>(layoutInflater, R.layout.jt_group_member_list_header_item, null, false)
            // Throttled taps on the header's add button each start the invite flow, and the
            // subscription is disposed when the view is destroyed.
            ViewClickObservables.throttledClicks(headerBinding.tvAddMembers).flatMap {
                inviteMembersFlow()
            }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
            adapter.addHeaderView(headerBinding.root)
        }
        adapter.onItemChildClickListener = this
        adapter.onItemClickListener = this
        adapter.onItemLongClickListener = this
        // Passes the number of header views added above (1 or 0), matching whether the add-members
        // header was attached.
        changeListener = RealmAdapterListener(adapter, if (adminIsMe) 1 else 0)
        membersShown.addChangeListener(changeListener)
        adapter.bindToRecyclerView(binding.recyclerView)
        binding.refreshLayout.setOnRefreshListener(this)
    }

    override fun onDestroyView() {
        // Clears every listener on both sets: the count listener on the full set and the adapter
        // listener on whichever set is currently shown.
        membersAllResults?.removeAllChangeListeners()
        membersShownResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        // Saved so that collapsing the search view can restore the inset that expanding it sets to
        // zero.
        val initialInsetStart = binding.toolbar.contentInsetStartWithNavigation
        val searchView = SearchView(requireContext())
        val searchIcon = searchView.findViewById<View>(R.id.search_mag_icon)
        if (searchIcon is ImageView) {
            searchIcon.setImageDrawable(DrawableUtils.tintDrawable(searchIcon.drawable, ActivityUtil.getThemeColor(this, R.attr.colorPrimary)))
        }
        searchView.setOnQueryTextListener(this)
        searchView.queryHint = searchView.resources.getString(R.string.search)
        searchView.findViewById<View>(R.id.search_plate).background = null
        // reach the query text field nested inside the SearchView
        val searchBar = searchView.getChildAt(0) as LinearLayout
        // The child indices follow the SearchView's internal layout order, reaching the search
        // plate and then its text field.
        val searchEditFrame = searchBar.getChildAt(2) as LinearLayout
        val searchPlate = searchEditFrame.getChildAt(1) as LinearLayout
        val searchAutoComplete = searchPlate.getChildAt(0) as AutoCompleteTextView
        searchAutoComplete.setHintTextColor(ActivityUtil.getThemeColor(this, android.R.attr.textColorSecondary))
        searchAutoComplete.setTextColor(ActivityUtil.getThemeColor(this, android.R.attr.textColorPrimary))
        searchAutoComplete.setHint(R.string.group_member_search_hint)
        searchAutoComplete.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        val item = menu.add(Menu.NONE, 1, Menu.NONE, getString(R.string.search))
                .setIcon(R.drawable.jt_icon_search)
                .setActionView(searchView)
        // The item shows as an icon and expands into the search view when tapped.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
        item.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                        binding.toolbar.contentInsetStartWithNavigation = 0; return true
                    }

                    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                        binding.toolbar.contentInsetStartWithNavigation = initialInsetStart; return true
                    }

                })
        super.onCreateOptionsMenuSupport(menu)
    }

    fun updateTitle() {
        binding.toolbar.title = buildTitle()
    }

    private fun buildTitle(): String {
        // For a family group with 5 members this gives the family_members string followed by "
        // (5)".
        return getString(if (group.isFamily) R.string.family_members else R.string.group_members) + " ($memberCount)"
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Returns early when the position has no item; tvAdd is the only child view registered for
        // clicks, in convert.
        val serverMember = adapter.getItem(position) as ServerMember? ?: return
        if (view.id == R.id.tvAdd) {
            val person = Person.create(serverMember).withFrom("Group").withGroupName(group.name)
            val userId = JTProfileManager.getInstance().ueUid
            // Requires the current user to be a member of the group; the name from their own
            // membership is attached to the friend request.
            val groupMember = group.findMemberByUid(userId)!!
            val personWithMemberName = person.putUserInfoMemberName(groupMember.name)
            // The first callback shows a message dialog and the second dismisses it.
            AddFriendLauncher(this).addFriendWithCallbacks(personWithMemberName!!, this,
                    {
                        MessageDialogFragment.showInFragment(this)
                    }, {
                MessageDialogFragment.dismissFromFragment(this)
            }).subscribe()
        }
    }

    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val serverMember = adapter.getItem(position)
        if (serverMember != null) {
            val anchor = view.findViewById<View>(R.id.ivAvatar)
            showMemberMenu(this, anchor, serverMember as ServerMember)
        }
        // Consumes every long press, including ones on positions without an item.
        return true
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val serverMember = adapter.getItem(position)
        if (serverMember != null) {
            val person = Person.create(serverMember as ServerMember).withFrom("Group").withGroupName(group.name)
            val userId = JTProfileManager.getInstance().ueUid
            val groupMember = group.findMemberByUid(userId)!!
            val personWithMemberName = person.putUserInfoMemberName(groupMember.name)
            JTRelationDetailsSupportFragment.show(this, personWithMemberName)
        }
    }

    private fun onMembersChanged(members: RealmResults<ServerMember>) {
        val newMemberCount = members.size
        // Example: going from 8 to 8 members leaves the title alone, and a drop to 0 also keeps
        // "(8)"; a change to 9 updates it.
        if (newMemberCount <= 0 || newMemberCount == memberCount) return
        memberCount = newMemberCount
        updateTitle()
    }

    private fun inviteMembersFlow() = UiGroupHelper.inviteMembers(this, group)

    override fun onQueryTextSubmit(query: String): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String): Boolean {
        filterMembers(newText)
        return false
    }

    override fun onClose(): Boolean {
        filterMembers("")
        return false
    }

    override fun onRefresh() {
        // Runs both group refresh chains together; any error is swallowed into an empty stream so
        // doFinally always stops the refresh spinner.
        io.reactivex.rxjava3.core.Observable.merge(GroupTasks.refreshGroupNameChain(group.groupId), GroupTasks.updateGroupAfterAction(group.groupId, -1L))
                .onErrorResumeWith(io.reactivex.rxjava3.core.Observable.empty())
                .doFinally {
                    binding.refreshLayout.isRefreshing = false
                }.compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW)).subscribe()
    }

    private fun filterMembers(text: String) {
        // "  bob " and "bob" count as the same keyword, so the query is not repeated.
        if (keyword == text.trim()) return
        keyword = text.trim()
        // The adapter listener must move to the new results; otherwise it would keep firing for a
        // set the adapter no longer shows.
        membersShown.removeChangeListener(changeListener)
        membersShownResults = if (keyword.isEmpty()) {
            membersAll
        } else {
            // Wraps the keyword in * wildcards, so "an" matches "Dana" in the name, the sortKey or
            // the linked friend's phone, ignoring case.
            membersAll.where().like("name", "*$keyword*", Case.INSENSITIVE)
                    .or().like("sortKey", "*$keyword*", Case.INSENSITIVE)
                    .or().like("serverFriend.phone", "*$keyword*", Case.INSENSITIVE)
                    .findAll()
        }
        // Replaces the adapter's data with the new result set; an empty keyword restores the full
        // set.
        adapter.setNewData(membersShown)
        membersShown.addChangeListener(changeListener)
    }

    class GroupMemberListAdapter(data: RealmResults<ServerMember>) : BaseQuickAdapter<ServerMember, BaseViewHolder>(R.layout.jt_group_member_list_item, data) {
        override fun convert(helper: BaseViewHolder, item: ServerMember) {
            helper.getView<AvatarView>(R.id.ivAvatar).setServerMember(item)
            val nickNameText = helper.getView<JTNameTextView>(R.id.tvNickName)
            nickNameText.text = item.getMemberDisplayName()
            nickNameText.setStatusObject(item)
            val userId = JTProfileManager.getInstance().ueUid
            // setGone(id, true) shows the view, so the role label appears only for the owner or
            // for the current user. If both, it reads owner; an owner who is someone else reads
            // administrator; the current user as a non-owner reads member.
            helper.setGone(R.id.ivRole, item.isOwner || item.uid == userId).setText(R.id.ivRole, if (item.isOwner && item.uid == userId)
                R.string.group_group_owner else if (item.isOwner)
                R.string.group_group_administrator else
                R.string.member)
                .setGone(R.id.tvAdd, (item.serverFriend == null || !item.serverFriend!!.isFriend && !item.serverFriend!!.isBlacklist) && item.uid != userId)
                .setGone(R.id.tvAddBlacklist, item.serverFriend != null && item.serverFriend!!.isBlacklist)
                .addOnClickListener(R.id.tvAdd)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            val helper = super.onCreateViewHolder(parent, viewType)
            // Header and other fixed view types lack tvAdd, so only member rows get the stroked
            // background.
            if (!isFixedViewType(viewType)) {
                val addView: View = helper.getView(R.id.tvAdd)
                addView.setStrokedBackground()
            }
            return helper
        }
    }

    companion object {
        fun newInstance(serverGroupId: String): JTGroupMemberListSupportFragment {
            val fragment = JTGroupMemberListSupportFragment()
            fragment.arguments = bundleOf("key_group_id" to serverGroupId)
            return fragment
        }

        /**
         * Removes the remove item for the current user's own row. For other members it keeps the
         * item only when the current user is the group admin, retitling it for family groups. The
         * group is required whenever the row is not the current user.
         */
        fun showMemberMenu(fragment: FragmentNavigator, anchor: View, serverMember: ServerMember) {
            val popup = PopupMenu((fragment as Fragment).requireContext(), anchor)
            popup.inflate(R.menu.menu_forward)
            popup.setForceShowIcon(true)
            MenuCompat.setGroupDividerEnabled(popup.menu, true)
            val isMe = serverMember.uid == JTProfileManager.getInstance().ueUid
            val group = serverMember.getGroupFromProxy()
            if (isMe) {
                popup.menu.removeItem(R.id.remove)
            } else {
                val admin = group!!.findAdmin()
                if (admin?.uid == JTProfileManager.getInstance().ueUid) {
                    if (group.isFamily) {
                        popup.menu.findItem(R.id.remove).setTitle(R.string.family_remove_members)
                    }
                } else {
                    popup.menu.removeItem(R.id.remove)
                }
            }
            popup.setOnMenuItemClickListener { it -> onMemberMenuItemClick(fragment, serverMember, group, it) }
            popup.show()
        }

        /**
         * Details opens the member's relation page. Remove asks for confirmation and then passes
         * the member's uid, as a one-element list, to the group delete function. Every item click
         * is reported as handled.
         */
        private fun onMemberMenuItemClick(fragment: FragmentNavigator, serverMember: ServerMember, group: ServerGroup, item: MenuItem): Boolean {
            when (item.itemId) {
                R.id.details -> {
                    JTRelationDetailsSupportFragment.startRelation(fragment, Person.create(serverMember))
                }
                R.id.remove -> {
                    ConfirmDialog.Builder(fragment as Fragment).setMessage(fragment.getString(R.string.group_menu_remove_msg, serverMember.getMemberDisplayName()))
                            .setConfirmText(fragment.getString(R.string.action_ok))
                            .setCancelText(fragment.getString(R.string.action_cancel))
                            .setButtonClickFunction(UiGroupHelper.GroupDeleteConfirmFunction(fragment.requireActivity(), group, arrayListOf(serverMember.uid)))
                            .build().observe().subscribe()
                }
            }
            return true
        }
    }
}
