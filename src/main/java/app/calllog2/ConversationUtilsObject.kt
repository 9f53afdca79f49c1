package app.calllog2

import com.zenrimex.cyvabex.calllog.CallLog

/**
 * The conversation helpers of ConversationUtils.kt under the class name that their Java and
 * Kotlin callers use.
 */
object ConversationUtils {

    @JvmStatic
    fun getDisplayName(conversation: Conversation): String = conversation.getDisplayName()

    @JvmStatic
    fun bindCallLog(conversation: Conversation, callLog: CallLog) = conversation.bindCallLog(callLog)

    @JvmStatic
    fun resetConversation(conversation: Conversation, keepName: Boolean) = conversation.resetConversation(keepName)
}
