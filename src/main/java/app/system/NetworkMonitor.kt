/*
 * Tracks the device's network type as a single Int in a process-wide singleton and pushes every
 * change to the lambdas registered through addCallback. The first addCallback starts a
 * HandlerThread and registers a listener on it. Below Oreo this is a CONNECTIVITY_ACTION receiver.
 * From Oreo on it is a default network callback. Each event writes networkType and then invokes
 * all callbacks with the new value. Callbacks run on that handler thread, except the Android 11
 * retry path, whose check() runs on the main handler. Later addCallback calls only replay the
 * current value. Nothing shown unregisters the listener or stops the thread.
 */
package app.system

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.TYPE_ETHERNET
import android.net.ConnectivityManager.TYPE_MOBILE
import android.net.ConnectivityManager.TYPE_WIFI
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import app.util2.LogUtil
import app.util2.SdkVersion
import app.util2.SystemServices
import com.zenrimex.cyvabex.JTApp
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 网络状态监听器
 */
class NetworkMonitor private constructor() {

    /**
     * 网络状态类型
     */
    companion object NetworkTypes {
        private const val TAG = "JTConnectivityManager"

        /**
         * The instance lives in a nested holder object, so the JVM creates it once, on first
         * access.
         */
        val monitor: NetworkMonitor
            get() = SingletonHolder.instance

        /**
         * 未准备好
         */
        const val UNPREPARED = -1

        /**
         * 不可用
         */
        const val UNAVAILABLE = -2

        /**
         * 流量
         */
        const val MOBILE = TYPE_MOBILE shl 8

        /**
         * wifi
         */
        const val WIFI = TYPE_WIFI shl 8

        /**
         * 有线
         */
        const val ETHERNET = TYPE_ETHERNET shl 8

        /**
         * Internet capability is tested before transport, so a Wi-Fi network without internet
         * yields UNAVAILABLE. Wi-Fi is tested before cellular, so a network with both transports
         * reports WIFI. An internet network on any other transport yields UNPREPARED.
         */
        private fun transportType(capabilities: NetworkCapabilities?): Int {
            return when {
                capabilities == null -> UNPREPARED
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> WIFI
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> MOBILE
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ETHERNET
                    else -> UNPREPARED
                }
                else -> UNAVAILABLE
            }
        }

        /**
         * UNPREPARED has no branch and prints as "UNKNOWN".
         */
        private fun typeName(networkType: Int): String {
            return when (networkType) {
                MOBILE -> "MOBILE"
                WIFI -> "WIFI"
                ETHERNET -> "ETHERNET"
                UNAVAILABLE -> "UNAVAILABLE"
                else -> "UNKNOWN"
            }
        }

    }


    private object SingletonHolder {
        val instance = NetworkMonitor()
    }

    /**
     * Resolved on first use from the application context. Before that, neither JTApp.context nor
     * the service is touched.
     */
    private val connectivityManager: ConnectivityManager by lazy {
        SystemServices.connectivityManager(JTApp.context)
    }

    /**
     * 网络状态类型
     */
    @Volatile
    private var networkType: Int = NetworkTypes.UNPREPARED

    private val receiver by lazy {
        ConnectivityReceiver()
    }

    /**
     * Used only below Oreo. A connected active network gives its shifted legacy type, and anything
     * else gives UNAVAILABLE. Callbacks fire only when the value differs from the stored one.
     */
    private inner class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val activeInfo = connectivityManager.activeNetworkInfo
            val connected = activeInfo != null && activeInfo.isConnected
            val type = if (connected) {
                activeInfo!!.type shl 8
            } else {
                NetworkTypes.UNAVAILABLE
            }
            if (networkType != type) {
                LogUtil.debug(TAG, "onReceive:${NetworkTypes.typeName(type)}")
                updateNetworkType(type)
            }
        }
    }

    private val networkCallback by lazy {
        DefaultNetworkCallback()
    }

    private inner class DefaultNetworkCallback : ConnectivityManager.NetworkCallback() {

        /**
         * Unlike onCapabilitiesChanged, this notifies even when the type is unchanged, so
         * callbacks can receive the same value twice.
         */
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            val type = typeOf(network)
            LogUtil.debug(TAG, "onAvailable:${NetworkTypes.typeName(type)}")
            updateNetworkType(type)
        }

        override fun onCapabilitiesChanged(
            network: Network, networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)
            val type: Int = NetworkTypes.transportType(networkCapabilities)
            if (networkType != type) {
                LogUtil.debug(TAG, "onCapabilitiesChanged:${NetworkTypes.typeName(type)}")
                updateNetworkType(type)
            }
        }

        /**
         * Any lost network sets UNAVAILABLE, whichever network it was.
         */
        override fun onLost(network: Network) {
            super.onLost(network)
            val type = NetworkTypes.UNAVAILABLE
            LogUtil.debug(TAG, "onLost:${NetworkTypes.typeName(type)}")
            updateNetworkType(type)
        }

    }

    private fun typeOf(network: Network): Int {
        return NetworkTypes.transportType(connectivityManager.getNetworkCapabilities(network))
    }

    /**
     * 更新网络状态并通知所有回调
     */
    private fun updateNetworkType(type: Int) {
        // The volatile field is written before the loop, so a callback that reads networkType sees
        // the new value. The list iterates over a snapshot, so callbacks added during the loop are
        // not called this round.
        networkType = type
        callbacks.forEach {
            it(type)
        }
    }

    private var callbackThread: HandlerThread? = null

    private val callbacks: MutableList<(Int) -> Unit> = CopyOnWriteArrayList()

    /**
     * 增加状态监听,重复的回调会被忽略;已有监听时立即以当前状态执行回调,首个监听会注册网络状态监听
     */
    fun addCallback(callback: (Int) -> Unit) {
        // Matching uses the lambda's equals, so only the same function object counts as a
        // duplicate.
        if (callbacks.contains(callback)) return
        callbacks.add(callback)

        // A size above 1 means the first caller already registered the listener. The value
        // replayed may still be UNPREPARED if no event has arrived.
        if (callbacks.size > 1) {
            callback(networkType)
        } else {
            val thread = HandlerThread("JTConnectivityThread").apply {
                start()
            }
            callbackThread = thread
            val handler = Handler(thread.looper)
            /**
             * 无活动网络时标记为不可用并通知[callbacks]
             */
            fun check() {
                if (connectivityManager.activeNetwork == null) {
                    networkType = NetworkTypes.UNAVAILABLE
                    LogUtil.debug(
                        TAG,
                        "registerDefaultNetworkCallback:${NetworkTypes.typeName(NetworkTypes.UNAVAILABLE)}"
                    )
                    callbacks.forEach {
                        it(networkType)
                    }
                }
            }
            // This branch returns without check(), so the state comes only from the receiver.
            if (!SdkVersion.isAtLeastOreo()) {
                JTApp.context.registerReceiver(
                    receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),null, handler
                )
                return
            } else {
                try {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback,handler)
                } catch (e:SecurityException){
                    // The SecurityException is retried only on Android 11: once, 2000 ms later on
                    // MtcDelegate.mainHandler, followed by check(). On other versions it
                    // propagates to the caller while callbacks still holds the listener.
                    if (SdkVersion.getSdkInt()==Build.VERSION_CODES.R){// Android 11上注册可能抛出SecurityException,延时重新注册
                        MtcDelegate.mainHandler.postDelayed({
                            try {
                                connectivityManager.registerDefaultNetworkCallback(networkCallback,handler)
                                check()
                            } catch (e2: SecurityException) {
                                LogUtil.debug(TAG, "registerDefaultNetworkCallback failed:${e2.message}")
                            }
                        }, 2000L)
                        return
                    }else{
                        throw e
                    }
                }

            }
            // Runs on the thread that called addCallback, right after a successful registration.
            check()
        }
    }

}
