package record

import com.zenrimex.cyvabex.calllog.CallLog
import io.realm.Realm

/** The stored message of an imdn id. */
object MessageRecordStore {
  @JvmStatic
  fun find(realm: Realm, imdnId: String): CallLog? =
    realm.where(CallLog::class.java).equalTo("imdnId", imdnId).findFirst()
}
