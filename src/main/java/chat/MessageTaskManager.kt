package chat

import app.group.MessageSender

/** The sends that wait in the queue, cancelled by their message's id. */
object MessageTaskManager {
  @JvmStatic
  fun cancel(messageId: Int) {
    val key = messageId.toString()
    val queue = MessageSender.getPendingQueue()
    val iterator = queue.iterator()
    while (iterator.hasNext()) {
      val request = iterator.next()
      if (request.key == key) {
        iterator.remove()
        request.subscriber?.onComplete()
      }
    }
  }
}
