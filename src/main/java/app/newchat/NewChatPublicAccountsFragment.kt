/*
 * Shows a live list of the group conversations returned by
 * ConversationManager.queryGroupConversations on the main realm, and opens a public-account chat
 * when a row is tapped. The query runs lazily on first access, the adapter reads its results
 * directly, and a RealmAdapterListener pushes realm changes into the adapter. onViewCreatedSupport
 * attaches the adapter and listener, and onDestroyView undoes both.
 */
package app.newchat

import android.os.Bundle
import android.view.View
import app.binding2.ViewBindingDelegate
import app.calllog.playback.ImChatManager
import app.calllog2.Conversation
import app.calllog2.ConversationManager
import app.message.MainRealmHolder
import app.message.RealmAdapterListener
import app.res.ResourceIds2
import app.res.ViewIds
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.im.ChatPublicAccountFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.newchat.JTNewChatFriendsSupportFragment
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.databinding.FragmentSupportNewChatPublicAccountsBinding
import io.realm.RealmResults

class NewChatPublicAccountsFragment : BaseLayoutFragment2(ResourceIds2.fragmentSupportNewChatPublicAccounts),
    BaseQuickAdapter.OnItemClickListener {

    val binding: FragmentSupportNewChatPublicAccountsBinding by ViewBindingDelegate()
    /**
     * Lazy, so the query first runs when onViewCreatedSupport builds the adapter; the same results
     * object is then reused if the view is recreated.
     */
    val realm: RealmResults<Conversation> by lazy { createRealm() }

    override fun getClassName(): String = "JTNewChatPublicAccountsSupportFragment"

    override fun getSupportHideSoftInput() = false

    override fun getTrackFrom(): String = ""

    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops every listener, so the next onViewCreatedSupport adds exactly one again instead of
        // stacking a second on the reused results.
        realm.removeAllChangeListeners()
        // Detaching the adapter lets the destroyed RecyclerView release it.
        binding.recyclerView.adapter = null
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        val adapter = ConversationAdapter(realm)
        adapter.onItemClickListener = this
        adapter.bindToRecyclerView(binding.recyclerView)
        // Registered after binding, so each realm change is forwarded to an adapter that already
        // holds the view.
        realm.addChangeListener(RealmAdapterListener(adapter))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A null item stops the click without opening anything.
        val conversation = adapter.getItem(position) as Conversation? ?: return
        val person = Person.fromInvite(conversation)
        // The chat is prepared for this person before its fragment is started.
        ImChatManager.prepareChat(person)
        // Open the chat and drop the friends picker from the back stack
        startWithPopTo(ChatPublicAccountFragment.newInstance(person), JTNewChatFriendsSupportFragment::class.java, true)
    }

    companion object {
        fun createRealm(): RealmResults<Conversation> {
            return ConversationManager.queryGroupConversations(MainRealmHolder.obtainMainRealm(), true)
        }
    }

    /**
     * Holds the live results as its data, so rows follow the realm; each row shows the
     * conversation's avatar and name.
     */
    class ConversationAdapter(data: List<Conversation>) : BaseQuickAdapter<Conversation, BaseViewHolder>(ResourceIds2.itemNewChatPublicAccount, data) {

        fun bindConversation(helper: BaseViewHolder, conversation: Conversation) {
            helper.getView<AvatarView>(ViewIds.avatarView).setUser(conversation)
            helper.setText(ViewIds.nameText, conversation.name)
        }

        override fun convert(helper: BaseViewHolder, item: Conversation) {
            bindConversation(helper, item)
        }
    }
}
