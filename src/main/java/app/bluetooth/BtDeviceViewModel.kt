/*
 * Routes a product pick to the screen the connection flow needs next. connectDevice checks
 * platform support, records the device in the activity-scoped JTBTViewModel, then posts one
 * ShowFragment state: the permission screen, the enable request or the device scan.
 * bindActivityModel must run before connectDevice.
 */
package app.bluetooth

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bt.JTBTViewModel
import com.zenrimex.cyvabex.bt.JTBleDevice

class BtDeviceViewModel : ViewModel() {
    private val _state = MutableLiveData<ConnectState>()
    val state: MutableLiveData<ConnectState> get() = _state

    /**
     * Shared with the host activity; calling connectDevice before bindActivityModel throws because
     * this is still uninitialized.
     */
    private lateinit var activityModel: JTBTViewModel

    fun bindActivityModel(fragment: Fragment) {
        activityModel = ViewModelProvider(fragment.requireActivity()).get(JTBTViewModel::class.java)
    }

    fun connectDevice(context: Context, bleDevice: JTBleDevice) {
        // Without support nothing is selected and no state is posted, so the UI simply does
        // nothing.
        if (!activityModel.isBluetoothSupported(context)) {
            return
        }
        // The device is stored before the permission and enable checks, so it stays selected
        // whichever screen is shown next.
        activityModel.selectDevice(bleDevice)
        if (!BluetoothUtils.instance.hasBluetoothConnectPermission(context)) {
            _state.value = ConnectState.ShowFragment(PermissionSupportFragment())
            return
        }
        if (!activityModel.isBluetoothEnabled()) {
            _state.value = ConnectState.ShowFragment(BtRequestFragment())
        } else {
            _state.value = ConnectState.ShowFragment(BtScanDeviceFragment())
        }
    }

    /**
     * Holds one case only, so the observer's when needs no other branches.
     */
    sealed class ConnectState {
        data class ShowFragment(val fragment: BaseLayoutFragment2) : ConnectState()
    }
}
