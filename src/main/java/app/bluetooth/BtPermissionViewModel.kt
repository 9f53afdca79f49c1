/*
 * Decides which screen follows the BLUETOOTH_CONNECT permission step and publishes it through
 * state. requestPermission either routes at once when the permission is held or asks through
 * RxPermissions, whose result becomes a routed ShowFragment or a PermissionDeny. refreshIfGranted
 * re-routes after a denial once the permission is present. bindActivityModel must be called before
 * any routing, because updateState reads the lateinit activityModel.
 */
package app.bluetooth

import android.Manifest
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.bt.BluetoothDeviceFragment
import com.zenrimex.cyvabex.bt.JTBTViewModel

class BtPermissionViewModel : ViewModel() {
    sealed class PermissionState {
        data class ShowFragment(val fragment: BaseLayoutFragment2) : PermissionState()
        data class PermissionDeny(val shouldShowRequestPermissionRationale: Boolean) : PermissionState()
    }

    private val _state = MutableLiveData<PermissionState>()
    val state: MutableLiveData<PermissionState> get() = _state

    private lateinit var activityModel: JTBTViewModel

    fun bindActivityModel(fragment: Fragment) {
        activityModel = ViewModelProvider(fragment.requireActivity()).get(JTBTViewModel::class.java)
    }

    /**
     * RxPermissions is built on the fragment, so the request is tied to it; requestEach emits one
     * Permission per requested name, here exactly one.
     */
    fun requestPermission(fragment: Fragment) {
        val context = fragment.requireContext()
        if (BluetoothUtils.instance.hasBluetoothConnectPermission(context)) {
            updateState()
        } else {
            com.tbruyelle.rxpermissions3.RxPermissions(fragment)
                .requestEach(Manifest.permission.BLUETOOTH_CONNECT)
                .doOnNext { permissionResult: com.tbruyelle.rxpermissions3.Permission ->
                    handlePermissionResult(permissionResult)
                }
                .subscribe()
        }
    }

    private fun handlePermissionResult(result: com.tbruyelle.rxpermissions3.Permission) {
        if (result.granted) {
            updateState()
        } else {
            // result.shouldShowRequestPermissionRationale is passed through unchanged as shouldShowRequestPermissionRationale.
            _state.value = PermissionState.PermissionDeny(result.shouldShowRequestPermissionRationale)
        }
    }

    fun updateState() {
        // Branch order sets priority: a disabled adapter is handled first, so shouldScanDevices is
        // consulted only while Bluetooth is on.
        when {
            !activityModel.isBluetoothEnabled() -> {
                _state.value = PermissionState.ShowFragment(BtRequestFragment())
            }

            activityModel.shouldScanDevices() -> {
                _state.value = PermissionState.ShowFragment(BtScanDeviceFragment())
            }

            else -> {
                _state.value = PermissionState.ShowFragment(BluetoothDeviceFragment())
            }
        }
    }

    /**
     * Does nothing unless the last state is a denial and the permission is now held; with no state
     * yet, or a ShowFragment last, no new screen is posted.
     */
    fun refreshIfGranted(context: Context) {
        if (_state.value is PermissionState.PermissionDeny &&
            BluetoothUtils.instance.hasBluetoothConnectPermission(context)
        ) {
            updateState()
        }
    }
}
