package message

import app.message.MainRealmHolder
import com.zenrimex.cyvabex.calllog.CallLog

/** The stored call logs, removed by their log ids. */
object CallLogStore {
  @JvmStatic
  fun remove(vararg logIds: Int) {
    if (logIds.isEmpty()) return
    MainRealmHolder.obtainMainRealm().executeTransaction { realm ->
      realm.where(CallLog::class.java).`in`("logId", logIds.toTypedArray()).findAll().deleteAllFromRealm()
    }
  }
}
