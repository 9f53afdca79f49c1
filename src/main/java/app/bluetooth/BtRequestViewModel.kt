/*
 * Drives the Bluetooth enable request for BtRequestFragment and reports back through
 * resultLiveData. The fragment's launcher result becomes a RequestResult, while the enabled state
 * of the activity-scoped JTBTViewModel picks the next screen as a ShowFragment. register must be
 * called before launchEnableRequest or onCleared, since both use its lateinit fields.
 */
package app.bluetooth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import bluetooth.BluetoothUtils as BluetoothEnabler
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bt.BluetoothDeviceFragment
import com.zenrimex.cyvabex.bt.JTBTViewModel

class BtRequestViewModel : ViewModel() {
    private lateinit var activityModel: JTBTViewModel
    private lateinit var activityLauncher: ActivityResultLauncher<Intent>
    val resultLiveData = MutableLiveData<Event>()

    sealed class Event {
        data class ShowFragment(val fragment: BaseLayoutFragment2) : Event()
        data class RequestResult(val enabled: Boolean) : Event()
    }

    /**
     * RESULT_OK maps to enabled true; any other code, including a cancelled dialog, maps to false.
     */
    private fun onActivityResult(result: ActivityResult) {
        resultLiveData.value = Event.RequestResult(result.resultCode == Activity.RESULT_OK)
    }

    /**
     * A false value is ignored; true chooses the scan screen when shouldScanDevices says so, and
     * the device list fragment otherwise.
     */
    private fun onEnableChanged(enabled: Boolean) {
        if (enabled) {
            if (activityModel.shouldScanDevices()) {
                resultLiveData.value = Event.ShowFragment(BtScanDeviceFragment())
            } else {
                resultLiveData.value =
                    Event.ShowFragment(BluetoothDeviceFragment())
            }
        }
    }

    fun register(fragment: Fragment) {
        val activity = fragment.requireActivity()
        activityModel = ViewModelProvider(activity).get(JTBTViewModel::class.java)
        activityLauncher =
            fragment.registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
                this::onActivityResult
            )
        activityModel.observeBluetoothEnabled(fragment, this::onEnableChanged)
    }

    /**
     * Returns false and launches nothing without the connect permission. The permission check and
     * the enable request come from two different BluetoothUtils classes.
     */
    fun launchEnableRequest(context: Context): Boolean {
        if (BluetoothUtils.instance.hasBluetoothConnectPermission(context)) {
            BluetoothEnabler.requestEnableBluetooth(activityLauncher)
            return true
        }
        return false
    }

    override fun onCleared() {
        activityLauncher.unregister()
        super.onCleared()
    }
}
