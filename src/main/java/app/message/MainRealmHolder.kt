package app.message

import app.thread.ThreadChecker
import app.util2.LogUtil
import com.zenrimex.cyvabex.profile.JTProfileManager
import io.realm.Realm

internal object MainRealmHolder {

    private const val TAG = "RealmHelper"

    @JvmField
    var realm: Realm? = null

    @JvmStatic
    fun obtainMainRealm(): Realm {
        var mRealm = realm
        if (mRealm == null) {
            // Checked only on first creation; once cached, any thread gets the same instance back.
            if (!ThreadChecker.isMainThread()) throw RuntimeException("mRealm must be called in main thread!")

            // Used only for the log line.
            val mUid = JTProfileManager.getInstance().userId

            mRealm = RealmHelper.getRealm()
            realm = mRealm

            LogUtil.debug(TAG, "initialize main realm instance - $mUid")
        }
        return mRealm
    }

    /** newThreadRealm under the name that the discount message worker calls. */
    @JvmStatic
    fun newInstance(): Realm = newThreadRealm()

    @JvmStatic
    fun newThreadRealm(): Realm {
        // Background threads get a separate instance, never the cached main one.
        if (ThreadChecker.isMainThread()) {
            throw RuntimeException("newTRealm must be called in thread!")
        }
        return RealmHelper.getRealm()
    }

    // The main realm and a thread's realm under the names their other callers use.
    @JvmStatic
    fun getRealm(): Realm = obtainMainRealm()

    @JvmStatic
    fun get(): Realm = obtainMainRealm()
}
