package com.zenrimex.cyvabex.ui.tab.chat

import android.os.Bundle
import android.text.format.DateUtils
import android.view.Menu
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.calllog2.Conversation
import app.calllog2.ConversationManager
import app.calllog2.SystemMessageSpans
import app.message.MainRealmHolder
import app.util2.NavigationUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.MainSupportActivity
import com.zenrimex.cyvabex.R
import com.zenrimex.cyvabex.base.TabSupportFragment
import com.zenrimex.cyvabex.model.Person
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * The chats tab: the user's conversations, sticky ones first, then the newest. A tap opens the
 * chat, a long press the conversation's menu.
 */
open class TabChatsSupportFragment : TabSupportFragment<Conversation>() {

    private var conversations: RealmResults<Conversation>? = null
    private val listener = RealmChangeListener<RealmResults<Conversation>> { adapter.setNewData(it) }
    private lateinit var adapter: BaseQuickAdapter<Conversation, BaseViewHolder>

    /**
     * The rows' adapter; the family and kids tabs show the conversations in their own rows.
     */
    open fun createAdapter(): BaseQuickAdapter<Conversation, BaseViewHolder> = ConversationAdapter()

    override fun getLayoutId() = R.layout.refresh_list

    override fun getTab() = MainSupportActivity.defaultTab

    override fun getTitleText(): String = getString(R.string.chat)

    override fun getClassName() = "TabChatsSupportFragment"

    override fun getTrackFrom() = "chats"

    override fun getAdShowEventType() = 1

    override fun getAdBackEventType() = 2

    override fun getAdCloseEventType() = 3

    override fun getAdReplacedEventType() = 4

    override fun getSupportToolbar(): Toolbar? = view?.findViewById(R.id.toolbar)

    override fun onCreateOptionsMenuSupport(menu: Menu) {
        getSupportToolbar()!!.inflateMenu(R.menu.tab_home)
        super.onCreateOptionsMenuSupport(menu)
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        getSupportToolbar()?.title = getTitleText()
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(requireContext())
        adapter = createAdapter()
        adapter.onItemClickListener = this
        adapter.onItemLongClickListener = this
        adapter.bindToRecyclerView(list)
        conversations = ConversationManager.queryConversations(MainRealmHolder.obtainMainRealm(), true).also {
            adapter.setNewData(it)
            it.addChangeListener(listener)
        }
    }

    override fun onDestroyView() {
        conversations?.removeChangeListener(listener)
        super.onDestroyView()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val conversation = adapter.getItem(position) as Conversation? ?: return
        NavigationUtils.openChat(requireContext(), Person.fromInvite(conversation))
    }

    /** A long press opens the conversation's menu (a group's menu or a friend's). */
    override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int): Boolean {
        val conversation = adapter.getItem(position) as Conversation? ?: return false
        showConversationMenu(view, conversation)
        return true
    }

    /**
     * A row: the name, and the last message (the log bound to the conversation) with its time.
     */
    class ConversationAdapter : BaseQuickAdapter<Conversation, BaseViewHolder>(android.R.layout.simple_list_item_2, null) {
        override fun convert(helper: BaseViewHolder, item: Conversation) {
            helper.setText(android.R.id.text1, item.name)
            val last = item.callLog?.let { SystemMessageSpans.getCallLogPlainText(helper.itemView.context, it) }
            helper.setText(android.R.id.text2, listOfNotNull(last,
                DateUtils.getRelativeTimeSpanString(item.timestamp)).joinToString("  "))
        }
    }
}
