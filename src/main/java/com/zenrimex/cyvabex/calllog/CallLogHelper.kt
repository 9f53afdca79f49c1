package com.zenrimex.cyvabex.calllog

/** The chat screen's checks on a message and its reply link. */
object CallLogHelper {

  /** Marks log as a reply to reply (see applyReplyField). */
  @JvmStatic
  fun attachReply(log: CallLog, reply: CallLog) = log.applyReplyField(reply)

  /** A recalled message keeps its type; its row moves to state 110 to 112 (isReactionStatusLog). */
  @JvmStatic
  fun isRecalled(log: CallLog): Boolean = log.isReactionStatusLog()

  /** Only the messages that the list shows as selectable can be selected. */
  @JvmStatic
  fun isSupported(log: CallLog): Boolean = log.isListableCallLog()
}
