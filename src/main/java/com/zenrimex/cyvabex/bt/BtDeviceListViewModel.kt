/*
 * Backs a Bluetooth device list screen. It keeps a server-fetched device list in the profile store
 * and republishes that list to deviceListLiveData whenever a profile event mentions bleDevices. It
 * also turns a connect request into a state naming which fragment to show. bindActivity must run
 * before connectDevice, since it fills the lateinit activity model and registers this object for
 * EventBus events. unregisterEvents undoes that registration.
 */
package com.zenrimex.cyvabex.bt

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.http.ApiClientHelper
import com.zenrimex.cyvabex.profile.JTProfileManager
import account.NetworkTransformers
import app.bluetooth.BluetoothUtils
import app.bluetooth.BtRequestFragment
import app.bluetooth.PermissionSupportFragment
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.core.Observable

class BtDeviceListViewModel : ViewModel() {
    lateinit var activityModel: JTBTViewModel

    val deviceListLiveData = MutableLiveData<List<JTBleDevice>?>()
    /**
     * Compares as sets, so order and duplicates are ignored: a new [A, B] against a stored [B, A]
     * skips the write, while a null stored list never matches, so the new list is saved.
     */
    private val saveBtDevices: (List<JTBleDevice>) -> Unit = { newlist ->
        val isNotEqual = newlist.toSet() != JTProfileManager.getInstance().getBleDevices()?.toSet()
        if (isNotEqual) {
            JTProfileManager.getInstance().setBleDevices(newlist)
        }
    }

    init {
        // Fetches once per ViewModel instance; a network error ends the stream silently and leaves
        // the stored list unchanged.
        ApiClientHelper.getApiService().refreshBTDevices()
            .compose<List<JTBleDevice>>(NetworkTransformers.ioToMainTransformer())
            .doOnNext(saveBtDevices)
            .onErrorResumeWith(Observable.empty())
            .subscribe()
    }

    private fun deleteDeviceFromLocal(device: JTBleDevice, isSuccess: Boolean) {
        // Only a server-confirmed delete touches the local copy.
        if (!isSuccess) return
        val deviceList = JTProfileManager.getInstance().getBleDevices()
        deviceList?.remove(device)
        JTProfileManager.getInstance().setBleDevices(deviceList)
    }

    fun deleteDevice(bleDevice: JTBleDevice): Observable<Boolean> {
        // A failed request is reported as false rather than as an error, so subscribers receive a
        // Boolean either way.
        return ApiClientHelper.getApiService().deleteBTDevice(bleDevice)
            .compose<Boolean>(NetworkTransformers.ioToMainTransformer())
            .doOnNext({ deleteDeviceFromLocal(bleDevice, it) })
            .onErrorReturnItem(false)
    }

    fun unregisterEvents() {
        EventBus.getDefault().unregister(this)
    }

    fun bindActivity(fragment: Fragment) {
        EventBus.getDefault().register(this)
        val activity = fragment.requireActivity()
        activityModel = ViewModelProvider(activity).get(JTBTViewModel::class.java)
    }

    fun connectDevice(context: Context, bleDevice: JTBleDevice) {
        if (!activityModel.isBluetoothSupported(context)) {
            stateLiveData.value = BtConnectState.NotSupportError
            return
        }

        // The device is selected before the permission and enable checks, so it stays selected
        // while those fragments are shown.
        activityModel.selectDevice(bleDevice)

        if (!BluetoothUtils.instance.hasBluetoothConnectPermission(context)) {
            stateLiveData.value = BtConnectState.ShowFragment(PermissionSupportFragment())
            return
        }

        if (!activityModel.isBluetoothEnabled()) {
            stateLiveData.value = BtConnectState.ShowFragment(BtRequestFragment())
            return
        }

        stateLiveData.value = BtConnectState.ShowFragment(BluetoothDeviceFragment())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        // Events without the bleDevices key leave the list LiveData untouched.
        if (event.payload.has("bleDevices")) {
            deviceListLiveData.value = JTProfileManager.getInstance().getBleDevices()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileRefreshedEvent(event: JTProfileManager.ServerRefreshEvent) {
        if (event.payload.has("bleDevices")) {
            deviceListLiveData.value = JTProfileManager.getInstance().getBleDevices()
        }
    }

    val stateLiveData = MutableLiveData<BtConnectState>()

    /**
     * NotSupportError ends the connect flow, while ShowFragment carries the next screen to
     * display.
     */
    sealed class BtConnectState {
        data class ShowFragment(val fragment: BaseLayoutFragment2) : BtConnectState()
        data object NotSupportError : BtConnectState()
    }
}
