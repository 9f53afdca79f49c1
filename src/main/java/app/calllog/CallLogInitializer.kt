package app.calllog

import android.content.pm.ApplicationInfo
import app.message.MainRealmHolder
import app.thread.ThreadChecker
import app.util2.LogUtil
import com.zenrimex.cyvabex.JTApp

/**
 * The thread rules of the call log and account stores, which live in the main Realm: their
 * entries run on the main thread. A wrong thread throws in strict mode (debuggable builds) and is
 * logged otherwise. The main Realm is opened on the first entry.
 */
object CallLogInitializer {
    private const val TAG = "CallLogInitializer"

    @Volatile
    private var initialized = false

    @Volatile
    private var initializing = false

    fun isMainThread(): Boolean = ThreadChecker.isMainThread()

    fun isInitializing(): Boolean = initializing

    @JvmStatic
    fun isStrictMode(): Boolean {
        val flags = JTApp.context?.applicationInfo?.flags ?: 0
        return flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    @JvmStatic
    fun checkMainThread() {
        if (!isMainThread()) {
            val message = "must be called on the main thread, not ${Thread.currentThread().name}"
            if (isStrictMode()) throw IllegalStateException(message)
            LogUtil.error(TAG, message)
        }
    }

    /** The account store is the main Realm's, so its thread is the main thread. */
    @JvmStatic
    fun checkAccountThread() = checkMainThread()

    @JvmStatic
    fun initialize() {
        ensureInitialized()
    }

    /**
     * Opens the main Realm on the first call from the main thread. Returns whether it was open
     * before this call.
     */
    @JvmStatic
    fun ensureInitialized(): Boolean {
        if (initialized) return true
        if (!isMainThread()) return false
        initializing = true
        try {
            MainRealmHolder.obtainMainRealm()
            initialized = true
        } finally {
            initializing = false
        }
        return false
    }
}
