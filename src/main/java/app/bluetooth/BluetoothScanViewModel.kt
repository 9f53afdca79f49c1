/*
 * Runs a companion-device association for the BLE device selected in the activity-scoped
 * JTBTViewModel and reports progress through a LiveData of ScanState. registerLauncher must run
 * before startScan: it binds the shared activity model and registers the launcher that the
 * association callback later uses to show the system chooser. startScan filters on the selected
 * device's service UUID and asks CompanionDeviceManager to associate. The chosen device reaches
 * handleDevice from the activity result below Android 14, or from onAssociationCreated on Android
 * 14 and later, so only one path applies on a given SDK level.
 */
package app.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.companion.AssociationInfo
import android.companion.AssociationRequest
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.IntentSender
import android.os.Handler
import android.os.ParcelUuid
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.IntentCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.util2.SdkVersion
import com.zenrimex.cyvabex.bt.JTBTViewModel
import com.zenrimex.cyvabex.bt.JTBleDevice
import java.util.UUID

class BluetoothScanViewModel : ViewModel() {

    private lateinit var activityModel: JTBTViewModel
    private lateinit var activityLauncher: ActivityResultLauncher<IntentSenderRequest>

    /**
     * The non-null assertion throws if nothing is selected in the activity model, so startScan
     * needs a prior selection.
     */
    val device: JTBleDevice
        get() = activityModel.selectedDevice!!

    /**
     * Moves from Scanning to either ScanOk or ScanFailure; it is set through value, which LiveData
     * allows only on the main thread.
     */
    val state = MutableLiveData<ScanState>()
    fun unregisterLauncher() {
        activityLauncher.unregister()
    }

    /**
     * Stores the device in the shared activity model before reporting ScanOk, so observers
     * reacting to ScanOk can already read it.
     */
    private fun handleDevice(device: BluetoothDevice) {
        activityModel.onDeviceFound(device)
        state.value = ScanState.ScanOk
    }

    /**
     * Both lateinit fields are set here, so this must run while the fragment is being created and
     * before startScan or unregisterLauncher.
     */
    fun registerLauncher(fragment: Fragment) {
        activityModel = fragment.requireActivity().let {
            ViewModelProvider(it)[JTBTViewModel::class.java]
        }
        activityLauncher = fragment.registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result ->
            // Before Android 14 the chosen device is delivered through the activity result
            if (result.resultCode == Activity.RESULT_OK && !SdkVersion.isAtLeastAndroid14()) {
                // The extra is read as a ScanResult; a missing intent or extra yields null and
                // leaves the state at Scanning.
                val deviceToPair = result.data?.let {
                    IntentCompat.getParcelableExtra(it, CompanionDeviceManager.EXTRA_DEVICE, ScanResult::class.java)
                }
                deviceToPair?.device?.let { handleDevice(it) }
            }
        }
    }

    fun startScan(context: Context) {
        state.value = ScanState.Scanning
        BluetoothUtils.instance.logInfo("scanning")
        val deviceFilter = BleFilterBuilders.newBuilder().setScanFilter(
            ScanFilter.Builder().setServiceUuid(
                ParcelUuid(UUID.fromString(device.serviceUuid()))
            ).build()
        )
            .build()
        val request: AssociationRequest = AssociationRequestBuilders.newBuilder()
            .addDeviceFilter(deviceFilter)
            .build()
        val callback: CompanionDeviceManager.Callback = object : CompanionDeviceManager.Callback() {
            override fun onAssociationCreated(associationInfo: AssociationInfo) {
                if (SdkVersion.isAtLeastAndroid14()) {
                    // A null at any step skips handleDevice and leaves the state at Scanning.
                    associationInfo.associatedDevice?.bleDevice?.device?.also { handleDevice(it) }
                }
            }

            // Shows the system device chooser; the user's pick returns through the launcher
            // registered in registerLauncher.
            override fun onAssociationPending(intentSender: IntentSender) {
                activityLauncher.launch(
                    IntentSenderRequest.Builder(intentSender)
                        .build()
                )
            }

            override fun onFailure(error: CharSequence?) {
                BluetoothUtils.instance.logError("scan.onFailure:$error")
                state.value = ScanState.ScanFailure
            }
        }
        val handler: Handler? = null
        context.getSystemService(CompanionDeviceManager::class.java)
            .associate(request, CompanionCallbacks.asCallback(callback), handler)
    }

    sealed class ScanState {

        data object Scanning: ScanState()
        data object ScanOk: ScanState()
        data object ScanFailure: ScanState()

    }

}
