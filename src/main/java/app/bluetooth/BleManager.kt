package app.bluetooth

import account.EventBus
import app.calllog.CallLogInitializer
import app.util2.LogUtil
import com.zenrimex.cyvabex.JTApp
import mi.h0_2
import mi.k0_2
import mi.l0_2
import mi.o0_2
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Holds at most one device connection and reports its state and incoming data as EventBus events.
 */
object BleManager {
    class ConnectionState(val connected: Boolean)

    class NotificationData(val data: ByteArray)

    private val client: h0_2 by lazy { createClient() }
    private var device: l0_2? = null
    private var rxBleConnection: k0_2? = null
    private var connection: Disposable? = null

    private fun createClient(): h0_2 = h0_2.a(JTApp.context)

    fun observeConnectionState(): Observable<Boolean> {
        return EventBus.toObservable(ConnectionState::class.java)
            .y0 { it.connected }
    }

    fun observeNotifications(): Observable<ByteArray> =
        EventBus.toObservable(NotificationData::class.java).y0 { it.data }

    private fun onReceive(data: ByteArray) {
        LogUtil.debug(TAG, "receive ${data.toHexString()}")
        EventBus.post(NotificationData(data))
    }

    /**
     * Runs at the end of the connection chain. Clearing device lets connect() treat the same
     * address as new afterwards.
     */
    private fun reset() {
        connection = null
        rxBleConnection = null
        device = null
        EventBus.remove(NotificationData::class.java)
        EventBus.remove(ConnectionState::class.java)
    }

    private fun onConnectionEstablished(connection: k0_2) {
        LogUtil.debug(TAG, "connection established")
    }

    /**
     * write() depends on rxBleConnection, so writes before this point throw on the !!.
     */
    private fun setupNotifications(connection: k0_2): ObservableSource<Observable<ByteArray>> {
        rxBleConnection = connection
        // notification characteristic
        return connection.a(UUID.fromString("0000ff31-0000-1000-8000-00805f9b34fb"))
    }

    private fun onNotificationReady(notification: Observable<ByteArray>) {
        LogUtil.debug(TAG, "notification setup ok")
        EventBus.post(ConnectionState(true))
    }

    private fun onWriteSuccess(data: ByteArray, receive: ByteArray) {
        LogUtil.debug(TAG, "write ${data.toHexString()} success")
    }

    private fun onWriteError(data: ByteArray, e: Throwable) {
        LogUtil.errorWithThrowable(TAG, "write ${data.toHexString()} fail", e)
    }

    private fun onConnectionError(e: Throwable) {
        LogUtil.errorWithThrowable(TAG, "connection error occurred", e)
        EventBus.post(ConnectionState(false))
    }

    /**
     * Results are only logged, never returned. Callers get no success or failure signal.
     */
    fun write(data: ByteArray) {
        LogUtil.debug(TAG, "write ${data.toHexString()}")
        // write characteristic
        rxBleConnection!!.b(
            UUID.fromString("0000ff30-0000-1000-8000-00805f9b34fb"),
            data
        )
            .H()
            .T { onWriteSuccess(data, it) }
            .R { onWriteError(data, it) }
            .J0(Observable.empty())
            .f1()
    }

    /**
     * Main thread only. Posts the disconnected state before disposing, and does nothing when no
     * connection exists or connection.c() is true.
     */
    fun dispose() {
        CallLogInitializer.checkMainThread()

        if (connection != null && !connection!!.c()) {
            LogUtil.debug(TAG, "dispose connection")
            EventBus.post(ConnectionState(false))
            connection?.dispose()
        }
    }

    /**
     * Main thread only. Repeating the current address is a no-op; a different address first tears
     * down the old connection.
     */
    fun connect(address: String) {
        CallLogInitializer.checkMainThread()

        if (device?.b() == address) {
            return
        }

        if (device != null) {
            dispose()
        }

        LogUtil.debug(TAG, "establish connection")
        val device = client.b(address)
        this.device = device
        // ConnectionState(true) is posted only after notification setup, not when the link first
        // opens.
        connection = device.a(
            false,
            o0_2(30, TimeUnit.SECONDS)
        )
            .T(this::onConnectionEstablished)
            .g0(this::setupNotifications)
            .T(this::onNotificationReady)
            .R(this::onConnectionError)
            .J0(Observable.empty())
            .g0 { it }
            .T(this::onReceive)
            .N { this.reset() }
            .f1()
    }

    private const val TAG = "JTRxBleManager"
}
