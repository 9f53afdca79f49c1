/*
 * Holds one BLE connection for the whole app and turns it into event-bus traffic. connect(address)
 * builds a single Rx chain: once the link is up, it enables notifications, posts a connected
 * ConnectionState, and forwards each notification payload as NotificationData. On an error it
 * posts a disconnected state instead. Callers listen through observeConnectionState and
 * observeNotifications, and send bytes with write, which uses the connection captured during
 * notification setup. device, rxBleConnection and connection are shared state that connect sets
 * and reset clears together; connect and dispose must run on the main thread.
 */
package app.bluetooth

import account.EventBus
import app.calllog.CallLogInitializer
import app.util2.LogUtil
import com.zenrimex.cyvabex.JTApp
import com.polidea.rxandroidble3.RxBleClient
import com.polidea.rxandroidble3.RxBleConnection
import com.polidea.rxandroidble3.RxBleDevice
import com.polidea.rxandroidble3.Timeout
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.disposables.Disposable
import java.util.UUID
import java.util.concurrent.TimeUnit

object BleManager {
    class ConnectionState(val connected: Boolean)

    class NotificationData(val data: ByteArray)

    /**
     * Built on first access from connect, using the application context.
     */
    private val client: RxBleClient by lazy { createClient() }
    private var device: RxBleDevice? = null
    private var rxBleConnection: RxBleConnection? = null
    /**
     * Subscription of the chain built in connect; disposing it ends the link and triggers reset
     * through doFinally.
     */
    private var connection: Disposable? = null

    private fun createClient(): RxBleClient = RxBleClient.create(JTApp.context)

    fun observeConnectionState(): Observable<Boolean> {
        return EventBus.toObservable(ConnectionState::class.java)
            .map { it.connected }
    }

    fun observeNotifications(): Observable<ByteArray> =
        EventBus.toObservable(NotificationData::class.java).map { it.data }

    private fun onReceive(data: ByteArray) {
        LogUtil.debug(TAG, "receive ${data.toHexString()}")
        EventBus.post(NotificationData(data))
    }

    /**
     * Runs from doFinally whenever the connection chain completes, fails or is disposed. Clearing
     * device lets a later connect to the same address start fresh instead of returning early; both
     * event types are also passed to EventBus.remove.
     */
    private fun reset() {
        connection = null
        rxBleConnection = null
        device = null
        EventBus.remove(NotificationData::class.java)
        EventBus.remove(ConnectionState::class.java)
    }

    private fun onConnectionEstablished(connection: RxBleConnection) {
        LogUtil.debug(TAG, "connection established")
    }

    /**
     * Stores the live connection for write, then returns the notification setup, whose emission is
     * itself an Observable of payloads that connect flattens later.
     */
    private fun setupNotifications(connection: RxBleConnection): ObservableSource<Observable<ByteArray>> {
        rxBleConnection = connection
        // notification characteristic
        return connection.setupNotification(UUID.fromString("0000ff31-0000-1000-8000-00805f9b34fb"))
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
     * Fire-and-forget: failures are logged and swallowed, and nothing is returned. Requires
     * rxBleConnection, which is set only once notification setup begins and is cleared by reset.
     */
    fun write(data: ByteArray) {
        LogUtil.debug(TAG, "write ${data.toHexString()}")
        // write characteristic
        rxBleConnection!!.writeCharacteristic(
            UUID.fromString("0000ff30-0000-1000-8000-00805f9b34fb"),
            data
        )
            .toObservable()
            .doOnNext { onWriteSuccess(data, it) }
            .doOnError { onWriteError(data, it) }
            .onErrorResumeWith(Observable.empty())
            .subscribe()
    }

    /**
     * Main thread only. Posts the disconnected state before disposing, and does nothing when no
     * connection exists or connection.isDisposed() is true.
     */
    fun dispose() {
        CallLogInitializer.checkMainThread()

        if (connection != null && !connection!!.isDisposed()) {
            LogUtil.debug(TAG, "dispose connection")
            EventBus.post(ConnectionState(false))
            connection?.dispose()
        }
    }

    fun connect(address: String) {
        CallLogInitializer.checkMainThread()

        // Same address already held, so the current connection is kept; calling connect twice with
        // one address leaves a single chain, while a different address disposes the old one first.
        if (device?.getMacAddress() == address) {
            return
        }

        if (device != null) {
            dispose()
        }

        LogUtil.debug(TAG, "establish connection")
        val device = client.getBleDevice(address)
        this.device = device
        // autoConnect is false and the attempt times out after 30 seconds. onErrorResumeWith turns
        // any error into completion, so subscribe never needs an error handler, and doFinally then
        // clears all state.
        connection = device.establishConnection(
            false,
            Timeout(30, TimeUnit.SECONDS)
        )
            .doOnNext(this::onConnectionEstablished)
            .flatMap(this::setupNotifications)
            .doOnNext(this::onNotificationReady)
            .flatMap { it }
            .doOnNext(this::onReceive)
            .doOnError(this::onConnectionError)
            .onErrorResumeWith(Observable.empty())
            .doFinally { this.reset() }
            .subscribe()
    }

    private const val TAG = "JTRxBleManager"
}
