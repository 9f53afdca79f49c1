package com.zenrimex.cyvabex.bt

import android.annotation.SuppressLint
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.bluetooth.copyDevice

/**
 * The Bluetooth state that the screens of one [JTBTSupportActivity] share: the device the user
 * picked (a product, or one of the user's devices) and whether the adapter is on.
 */
class JTBTViewModel(application: Application) : AndroidViewModel(application) {

    /** The device that the pairing screens work on; null until the user picks one. */
    var selectedDevice: JTBleDevice? = null
        private set

    private val enabledLiveData = MutableLiveData<Boolean>()

    /** Follows the adapter's on/off broadcasts for as long as the view model lives. */
    private val stateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                enabledLiveData.value = state == BluetoothAdapter.STATE_ON
            }
        }
    }

    init {
        enabledLiveData.value = isBluetoothEnabled()
        application.registerReceiver(stateReceiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
    }

    private fun adapter(context: Context): BluetoothAdapter? =
        context.getSystemService(BluetoothManager::class.java)?.adapter

    /** The device has Bluetooth at all. */
    fun isBluetoothSupported(context: Context): Boolean = adapter(context) != null

    fun isBluetoothEnabled(): Boolean = adapter(getApplication())?.isEnabled == true

    fun selectDevice(device: JTBleDevice) {
        selectedDevice = device
    }

    /**
     * A product that was only picked has no address yet: its device has to be found by a scan
     * first. One of the user's own devices is connected to directly.
     */
    fun shouldScanDevices(): Boolean = selectedDevice?.address.isNullOrEmpty()

    /**
     * The scan found the picked product's device: it keeps the product's model and takes the
     * found device's address, and its name when it advertises one.
     */
    @SuppressLint("MissingPermission")
    fun onDeviceFound(device: BluetoothDevice) {
        selectedDevice = selectedDevice?.copyDevice(device.name, device.address)
    }

    /** The observer hears each change of the adapter's on/off state while the owner is active. */
    fun observeBluetoothEnabled(owner: LifecycleOwner, observer: (Boolean) -> Unit) {
        var last = enabledLiveData.value
        enabledLiveData.observe(owner) { enabled ->
            if (enabled != last) {
                last = enabled
                observer(enabled)
            }
        }
    }

    override fun onCleared() {
        getApplication<Application>().unregisterReceiver(stateReceiver)
        super.onCleared()
    }
}
