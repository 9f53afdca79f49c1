/*
 * Holds at most one wake lock per lock type, keyed by the PowerManager level in a SparseArray. The
 * stayOn flag selects a partial lock or a proximity screen-off lock. acquire, release2 and release
 * are shorthands for the proximity lock.
 */
package app.system

import android.os.PowerManager
import android.util.SparseArray
import app.util2.LogUtil
import app.util2.SystemServices
import com.zenrimex.cyvabex.JTApp

object WakeLockManager {
    private const val TAG = "JTWakeLock"

    /**
     * An entry exists only while its lock was acquired and not yet released.
     */
    private val wakeLocks = SparseArray<PowerManager.WakeLock>()

    fun acquire(){
        acquireLock(false)
    }

    /**
     * 请求唤醒锁
     * - 每种唤醒锁类型只持有一个，已持有时不再请求
     * @param stayOn 为true时使用PARTIAL_WAKE_LOCK，否则使用PROXIMITY_SCREEN_OFF_WAKE_LOCK
     */
    fun acquireLock(stayOn: Boolean = false) {
        val type = if (stayOn) {
            PowerManager.PARTIAL_WAKE_LOCK
        } else {
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
        }
        // Repeat requests are ignored, so acquires do not nest: one releaseLock undoes any number
        // of acquireLock calls.
        if (wakeLocks.indexOfKey(type) < 0) {
            try {
                val lock = SystemServices.powerManager(JTApp.context).newWakeLock(type, "JTWakeLock#$type")
                // Acquired without a timeout, so it is held until releaseLock.
                lock.acquire()
                wakeLocks.put(type, lock)
                LogUtil.debug(TAG, "acquire#$type")
            } catch (t: Throwable) {
                // On failure nothing is stored, so a later call tries again.
                LogUtil.errorWithThrowable(TAG, "acquire$type fail", t)
            }
        }
    }

    fun release2(){
        releaseLock(false)
    }

    /** release2 under the name that the proximity manager calls, the counterpart of acquire. */
    fun release() = release2()

    /**
     * 释放唤醒锁
     * @see acquireLock
     */
    fun releaseLock(stayOn: Boolean = false) {
        val type = if (stayOn) {
            PowerManager.PARTIAL_WAKE_LOCK
        } else {
            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
        }
        if (wakeLocks.indexOfKey(type) >= 0) {
            try {
                val wakeLock = wakeLocks[type]
                wakeLock.release()
                // The entry is removed only after release() returns. If release throws, the entry
                // stays and the next releaseLock tries again.
                wakeLocks.remove(type)
                LogUtil.debug(TAG, "release#$type")
            } catch (t: Throwable) {
                LogUtil.errorWithThrowable(TAG, "release#$type fail", t)
            }
        }
    }
}
