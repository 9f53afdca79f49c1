package message

import com.zenrimex.cyvabex.calllog.CallLog
import io.realm.Realm

/** Logs kept on the device or taken off it, inside the caller's transaction. */
object SavedCallLogs {
  @JvmStatic
  fun save(realm: Realm, log: CallLog) {
    realm.insertOrUpdate(log)
  }

  @JvmStatic
  fun unsave(realm: Realm, vararg logs: CallLog) {
    for (log in logs) {
      if (log.isManaged && log.isValid) {
        log.deleteFromRealm()
      }
    }
  }
}
