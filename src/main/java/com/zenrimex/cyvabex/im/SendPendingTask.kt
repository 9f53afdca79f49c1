package com.zenrimex.cyvabex.im

import app.group.MessageSender
import app.message.MainRealmHolder
import com.zenrimex.cyvabex.calllog.CallLog

/** Sends again the logs that waited for the user's consent; each is copied out of the realm first. */
class SendPendingTask(private val logs: List<Any?>) : Runnable {
  override fun run() {
    for (log in logs) {
      if (log is CallLog) {
        MessageSender.resend(if (log.isManaged) MainRealmHolder.obtainMainRealm().copyFromRealm(log) else log)
      }
    }
  }
}
