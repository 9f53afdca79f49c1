package com.zenrimex.cyvabex.calllog

/** The chat screen's checks on a message and its reply link. */
object CallLogHelper {

  /** Marks log as a reply to reply (see applyReplyField). */
  @JvmStatic
  fun attachReply(log: CallLog, reply: CallLog) = log.applyReplyField(reply)

  /** A recalled message has its type changed to "Recall" (MessageSender.markRecall). */
  @JvmStatic
  fun isRecalled(log: CallLog): Boolean = "Recall" == log.type

  /** Only the messages that the list shows as selectable can be selected. */
  @JvmStatic
  fun isSupported(log: CallLog): Boolean = log.isListableCallLog()
}
