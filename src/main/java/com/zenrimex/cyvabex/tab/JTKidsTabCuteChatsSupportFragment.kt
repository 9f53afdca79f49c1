package com.zenrimex.cyvabex.tab

import com.zenrimex.cyvabex.ui.tab.chat.TabChatsSupportFragment

/**
 * The chats tab on a kids device (loaded by name in TabSupportFragment.getFragmentClass).
 */
class JTKidsTabCuteChatsSupportFragment : TabChatsSupportFragment() {

    override fun getClassName() = "JTKidsTabCuteChatsSupportFragment"

    override fun getTrackFrom() = "kidsChats"
}
