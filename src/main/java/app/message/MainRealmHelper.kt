/*
 * Closes the shared main-thread Realm kept in MainRealmHolder and clears the reference, throwing
 * if called off the main thread. The two uids are only logged.
 */
package app.message

import app.thread.ThreadChecker
import app.util2.LogUtil

internal object MainRealmHelper {

    private const val TAG = "RealmHelper"

    /**
     * 此方法只能在主线程中调用.
     */
    fun releaseMainRealm(curUid: String, oldUid: String) {
        LogUtil.debug(TAG, "release main realm instance - $curUid, $oldUid")
        if (!ThreadChecker.isMainThread())
            throw RuntimeException("release mRealm must be called in main thread!")
        MainRealmHolder.realm?.close()
        MainRealmHolder.realm = null
    }
}
