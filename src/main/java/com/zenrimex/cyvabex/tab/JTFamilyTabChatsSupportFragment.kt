package com.zenrimex.cyvabex.tab

import app.calllog2.Conversation
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment

/**
 * The family mode's chats tab: the conversations in the family rows of JTFamilyTabChatsAdapter.
 */
class JTFamilyTabChatsSupportFragment : TabChatsSupportFragment() {

    override fun getClassName() = "JTFamilyTabChatsSupportFragment"

    override fun createAdapter(): BaseQuickAdapter<Conversation, BaseViewHolder> =
        JTFamilyTabChatsAdapter(requireContext(), ArrayList())
}
