package com.zenrimex.cyvabex.bt

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.binding2.ViewBindingDelegate
import app.bluetooth.BleManager
import app.bluetooth.deviceIcon
import app.lifecycle.LifecycleEvent
import com.cyvabex.R
import com.google.android.material.appbar.MaterialToolbar
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import databinding.FragmentSupportBtConnectDeviceBinding
import io.reactivex.rxjava3.core.Observable

/**
 * The device that the user picked or that the scan found: the screen connects to it, shows
 * whether it is connected, and on the first connection adds it to the user's devices.
 */
class BluetoothDeviceFragment : BaseLayoutFragment2(R.layout.fragment_support_bt_connect_device) {
    private val binding: FragmentSupportBtConnectDeviceBinding by ViewBindingDelegate()
    private lateinit var device: JTBleDevice
    private var connected = false

    override fun getClassName(): String = "JTBTDeviceSupportFragment"
    override fun getSupportToolbar(): MaterialToolbar = binding.toolbar
    override fun getSupportHideSoftInput(): Boolean = false
    override fun getTrackFrom(): String = ""

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The device screens are only reached with a device picked and, for a product, found.
        device = ViewModelProvider(requireActivity())[JTBTViewModel::class.java].selectedDevice!!
        binding.ivDevice.setImageResource(device.deviceIcon())
        binding.tvName.text = device.name
        binding.tvAction.setOnClickListener { onActionClick() }

        BleManager.observeConnectionState()
            .doOnNext { onConnectionChanged(it) }
            .filter { it }
            .take(1)
            .flatMap { saveDevice() }
            .onErrorResumeWith(Observable.empty())
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
        connect()
    }

    private fun connect() {
        binding.tvStatus.setText(R.string.bt_connecting)
        binding.tvAction.visibility = View.GONE
        BleManager.connect(device.address)
    }

    private fun onConnectionChanged(isConnected: Boolean) {
        connected = isConnected
        binding.tvStatus.setText(if (isConnected) R.string.bt_connected else R.string.bt_disconnected)
        binding.tvAction.setText(if (isConnected) R.string.bt_disconnect else R.string.bt_connect)
        binding.tvAction.visibility = View.VISIBLE
    }

    private fun onActionClick() {
        if (connected) {
            BleManager.dispose()
        } else {
            connect()
        }
    }

    /**
     * A device that is not among the user's devices yet is added on the server, then to the
     * stored list, whose change the device list follows.
     */
    private fun saveDevice(): Observable<Boolean> {
        val stored = JTProfileManager.getInstance().getBleDevices().orEmpty()
        if (stored.any { it.address == device.address }) {
            return Observable.just(true)
        }
        return ApiClientHelper.getApiService().addBTDevice(device)
            .doOnNext { added ->
                if (added) {
                    JTProfileManager.getInstance().setBleDevices(
                        JTProfileManager.getInstance().getBleDevices().orEmpty() + device
                    )
                }
            }
    }
}
