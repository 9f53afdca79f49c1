/*
 * Shows the server groups read from the main Realm in a list and decides what tapping a group
 * opens, using bit flags from the "keyTypeMasks" argument. The argument and the query results are
 * each read once, lazily, and kept for the fragment's lifetime. onViewCreatedSupport binds a
 * GroupsAdapter over the live results and registers an EmptyStateObserver; onDestroyView removes
 * that listener and detaches the adapter. A tap with bit 1 or 4 set turns the group into a Person,
 * updates its state through ImChatManager, and then opens a talkie or chat screen; any other mask
 * opens the group's member list.
 */
package com.zenrimex.cyvabex.ui.newchat

import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import app.calllog.playback.ImChatManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.db.ServerGroup
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.talkie.JTTalkieSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import app.databinding.BaseContentBinding
import com.cyvabex.databinding.FragmentSupportNewChatGroupsBinding
import app.binding2.ViewBindingDelegate
import app.group2.GroupSync as JTRealmUtil
import res.R
import app.message.MainRealmHolder
import app.message.RealmAdapterListener

class NewChatGroupsFragment : BaseLayoutFragment2(R.layout.fragment_support_new_chat_groups), BaseQuickAdapter.OnItemClickListener {

    companion object {

        /**
         * Callers must put an int under "keyTypeMasks": typeMasks reads it with requireArguments,
         * which throws if no arguments are set, and Bundle.getInt gives 0 for a missing key, which
         * sends every tap to the member list.
         */
        fun newInstance(args: Bundle): NewChatGroupsFragment {
            val fragment = NewChatGroupsFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val binding: FragmentSupportNewChatGroupsBinding by ViewBindingDelegate()
    /**
     * Read only when the first tap arrives. For example, mask 5 has both bits 1 and 4 set, so it
     * takes the group branch and then opens the talkie screen.
     */
    private val typeMasks by lazy { requireArguments().getInt("keyTypeMasks") }
    /**
     * The same live results object is reused if the view is recreated, so every registration of a
     * listener on it must be matched by the removal in onDestroyView.
     */
    private val serverGroups by lazy { JTRealmUtil.findAllGroups(MainRealmHolder.obtainMainRealm(), true) }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)

        val adapter = GroupsAdapter(serverGroups)
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
        // The listener is added on each view creation. removeAllChangeListeners in onDestroyView
        // stops listeners from piling up and from holding an adapter whose view is gone.
        serverGroups.addChangeListener(EmptyStateObserver(adapter, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        serverGroups.removeAllChangeListeners()
        // Detaching the adapter lets the destroyed RecyclerView drop its reference to the adapter
        // and its data.
        binding.recyclerView.adapter = null
    }

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun getClassName() = "JTNewChatGroupsSupportFragment"

    override fun getSupportHideSoftInput() = false

    override fun getTrackFrom() = "newChat"

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val serverGroup = adapter.getItem(position) as ServerGroup
        // Mask bit 1 or 4 opens the group itself; otherwise its members are listed
        if ((typeMasks and 1) != 0 || (typeMasks and 4) != 0) {
            val person = Person.fromServerGroup(serverGroup)
            ImChatManager.updatePersonState(person) {
                // Bit 4 is checked first, so a mask with both bits set opens the talkie screen
                // rather than the chat.
                if ((typeMasks and 4) != 0) {
                    JTTalkieSupportFragment.start(this, person.uid)
                } else {
                    // The chat fragment is started through startWithPopTo, with
                    // JTNewChatFriendsSupportFragment as the pop target.
                    startWithPopTo(ChatSupportFragment.newInstance(person), JTNewChatFriendsSupportFragment::class.java, true)
                }
            }
        } else {
            val groupId = serverGroup.id
            start(JTNewChatMembersSupportFragment.newInstance(groupId))
        }
    }

    /**
     * Reacts to changes in the group count on top of the update handling supplied by
     * RealmAdapterListener for the same adapter.
     */
    class EmptyStateObserver(private val groupsAdapter: GroupsAdapter,
                             private val fragment: NewChatGroupsFragment) : RealmAdapterListener(groupsAdapter) {

        override fun onItemCountChanged(itemCount: Int, isInitialLoad: Boolean) {
            // The emptyViewCount check means the placeholder is inflated only once, even when the
            // list reports being empty many times.
            if (itemCount == 0 && groupsAdapter.emptyViewCount == 0) {
                groupsAdapter.setEmptyView(DataBindingUtil.inflate<BaseContentBinding>(fragment.layoutInflater, R.layout.base_content, null, false).root)
            }
        }
    }

    class GroupsAdapter(data: MutableList<ServerGroup>) : BaseQuickAdapter<ServerGroup, BaseViewHolder>(R.layout.item_new_chat_group, data) {

        override fun convert(helper: BaseViewHolder, item: ServerGroup) {
            bindGroup(helper, item)
        }

        /**
         * Public so that a group row can be bound outside convert. It fills the row's avatar and
         * name from the group.
         */
        fun bindGroup(helper: BaseViewHolder, serverGroup: ServerGroup) {
            helper.getView<AvatarView>(R.id.avatar).setGroup(serverGroup)
            helper.setText(R.id.tv_group_name, serverGroup.name)
        }
    }
}
