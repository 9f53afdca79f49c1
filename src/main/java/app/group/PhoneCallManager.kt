package app.group

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import app.util2.LogUtil
import util.PermissionHelper
import app.util2.SdkVersion
import app.util2.SystemServices
import com.zenrimex.cyvabex.JTApp
import java.lang.ref.WeakReference
import java.util.concurrent.Executors

/**
 * Holds one system call-state listener while acquired and passes state changes to weakly held
 * receivers.
 */
object PhoneCallManager : RefCountedManager() {

    private val handler by lazy { Handler(Looper.getMainLooper()) }
    private val callbacks by lazy { mutableListOf<WeakReference<CallStateReceiver>>() }
    private val callbackExecutor by lazy { Executors.newSingleThreadExecutor() }

    private var telephonyManager: TelephonyManager? = null
    private var phoneStateListener: PhoneStateCallbackListener? = null
    private var telephonyCallback: TelephonyCallStateListener? = null

    var lastCallState: Int = TelephonyManager.CALL_STATE_IDLE

    /** The manager under the name its Java callers read. */
    @JvmField
    val instance: PhoneCallManager = this

    fun addCallback(phoneCallback: CallStateReceiver) {
        // Adding the same receiver twice is a no-op, and the weak reference does not keep a
        // receiver alive.
        if (callbacks.any { it.get() == phoneCallback }) return
        callbacks += WeakReference(phoneCallback)
    }

    fun removeCallback(phoneCallback: CallStateReceiver) {
        val index = callbacks.indexOfFirst { it.get() == phoneCallback }
        if (index < 0) return
        callbacks.remove(callbacks[index])
    }

    override fun acquire(started: Int): Boolean {
        val incremented = super.acquire(started)
        if (incremented) {
            val registered = registerListener()
            if (registered) {
                LogUtil.d(TAG, "initialize")
            } else {
                // Undo the count just taken when registration fails, such as READ_PHONE_STATE
                // missing on Android 12+.
                super.release(started)
                LogUtil.e(TAG, "initialize fail")
                return false
            }
        }
        return incremented
    }

    override fun release(started: Int): Boolean {
        val decremented = super.release(started)
        if (decremented) {
            LogUtil.d(TAG, "release")
            releaseResources()
        }
        return decremented
    }

    /** Listens to the system's call state for the call with this id, as acquire does. */
    fun initialize(id: Int): Boolean = acquire(id)

    fun getCallState(): Int = getCallState2()

    fun getCallState2(): Int {
        // While a listener is registered the cached state is kept current. Otherwise the system is
        // queried directly.
        if (telephonyManager != null) return lastCallState

        return if (!SdkVersion.isAtLeastAndroid12()) {
            SystemServices.telephonyManager(JTApp.context).callState
        } else {
            val hasPermission = PermissionHelper.hasAllPermissions(
                JTApp.context, Manifest.permission.READ_PHONE_STATE
            )
            // Without READ_PHONE_STATE on Android 12+, idle is returned and the system is not
            // queried. A thrown query also falls back to idle.
            if (!hasPermission) {
                return TelephonyManager.CALL_STATE_IDLE
            }
            try {
                SystemServices.telephonyManager(JTApp.context).callStateForSubscription
            } catch (_: Throwable) {
                TelephonyManager.CALL_STATE_IDLE
            }
        }
    }

    private fun registerListener(): Boolean {
        return when {
            // Repeat acquisitions reuse the listener that is already registered.
            telephonyManager != null -> true
            !SdkVersion.isAtLeastAndroid12() -> {
                telephonyManager = SystemServices.telephonyManager(JTApp.context)
                phoneStateListener = PhoneStateCallbackListener()
                telephonyManager?.listen(
                    phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE
                )
                true
            }
            else -> {
                val hasPermission = PermissionHelper.hasAllPermissions(
                    JTApp.context, Manifest.permission.READ_PHONE_STATE
                )
                if (!hasPermission) {
                    return false
                }
                telephonyManager = SystemServices.telephonyManager(JTApp.context)
                telephonyCallback = TelephonyCallStateListener()
                telephonyManager?.registerTelephonyCallback(
                    callbackExecutor,
                    TelephonyCallbacks.asTelephonyCallback(telephonyCallback!!)
                )
                true
            }
        }
    }

    private fun releaseResources() {
        // Both listener kinds are checked because only the one matching the SDK level was set.
        val manager = telephonyManager ?: return
        phoneStateListener?.apply {
            manager.listen(this, PhoneStateListener.LISTEN_NONE)
            phoneStateListener = null
        }
        telephonyCallback?.apply {
            manager.unregisterTelephonyCallback(TelephonyCallbacks.asTelephonyCallback(this))
            telephonyCallback = null
        }
        // Drop queued notifications so a state posted before release is not delivered after the
        // reset to idle.
        handler.removeCallbacksAndMessages(null)
        lastCallState = TelephonyManager.CALL_STATE_IDLE
        telephonyManager = null
    }

    fun postCallState(callState: Int) {
        // The Android 12+ callback runs on a background executor, and posting here keeps state
        // updates on the main looper.
        handler.post {
            notifyCallState(callState)
        }
    }

    fun notifyCallState(callState: Int) {
        // Identical repeated states are ignored, so receivers only hear about changes.
        if (lastCallState == callState) return
        LogUtil.d(TAG, "onPhoneCallStateChanged:$lastCallState->$callState")
        lastCallState = callState
        callbacks.forEach { it.get()?.onCallState(callState) }
    }

    private const val TAG = "JTPhoneCallManager"
}
