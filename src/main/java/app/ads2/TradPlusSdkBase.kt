package app.ads2

import android.os.SystemClock
import app.util2.LogUtil
import com.zenrimex.cyvabex.CredentialHolder
import com.zenrimex.cyvabex.JTApp
import com.tradplus.ads.open.TradPlusSdk
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

abstract class TradPlusSdkBase {

    companion object {

        /**
         * Set only in onInitSuccess. Once it is true, initialize() emits at once and never calls
         * into the SDK again.
         */
        private var sdkInitialized = false

        /**
         * Subscribers waiting on the single in-flight initialization. A success empties the list,
         * and a disposed subscriber removes itself from it.
         */
        private val initCallbacks = mutableListOf<ObservableEmitter<Boolean>>()

        /**
         * Emits true once the TradPlus SDK is initialized, starting its initialization if needed.
         */
        fun hasTradPlus(): Observable<Boolean> = initialize()

        fun initialize(): Observable<Boolean> {
            return if (sdkInitialized) {
                Observable.just(true)
            } else {
                Observable.create { emitter ->
                    requestInit(emitter)
                }
            }
        }

        // Only the first pending subscriber starts the SDK initialization; the others wait for it.
        private fun requestInit(pending: ObservableEmitter<Boolean>) {
            initCallbacks.add(pending)
            pending.setCancellable { initCallbacks.remove(pending) }
            if (initCallbacks.size > 1) {
                return
            }
            val startTime = SystemClock.elapsedRealtime()
            // The listener is registered before initSdk so that a success reported during the call
            // is still delivered.
            TradPlusSdk.setTradPlusInitListener(object : TradPlusSdk.TradPlusInitListener {
                override fun onInitSuccess() {
                    LogUtil.debug(
                        "JTAdTracker",
                        "tradplus sdk initialized, duration=${SystemClock.elapsedRealtime() - startTime}ms"
                    )
                    sdkInitialized = true
                    // Copy and clear before notifying, so the list is already empty while
                    // callbacks run and is not changed during iteration.
                    val callbacks = initCallbacks.toList()
                    initCallbacks.clear()
                    for (callback in callbacks) {
                        callback.onNext(true)
                    }
                }
            })
            TradPlusSdk.initSdk(JTApp.context, CredentialHolder.getAdConfig().optString("tp_app_id"))
        }
    }
}
