package bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import java.lang.reflect.Method

/**
 * Each function repeats the suppression itself; callers still need the Bluetooth permissions at
 * runtime.
 */
@SuppressLint("MissingPermission")
object BluetoothUtils {

    @SuppressLint("MissingPermission")
    fun bondDevice(device: BluetoothDevice): Boolean {
        // Returns false when bonding cannot be started; true only means the pairing process began.
        return device.createBond()
    }

    @SuppressLint("MissingPermission")
    fun connectA2dp(bluetoothA2dp: BluetoothA2dp, device: BluetoothDevice): Boolean {
        try {
            // Reflection reaches the hidden connect method; any failure, including its absence,
            // lands in the catch.
            val method: Method = BluetoothA2dp::class.java.getMethod("connect", BluetoothDevice::class.java)
            method.invoke(bluetoothA2dp, device)
            // True only means the call did not throw, not that the device is connected.
            return true
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return false
    }

    fun getA2dpConnectionState(bluetoothA2dp: BluetoothA2dp, device: BluetoothDevice): Int {
        val states = bluetoothA2dp.getConnectionState(device)
        return states
    }

    fun isDeviceBonded(bluetoothAdapter: BluetoothAdapter, device: BluetoothDevice): Boolean {
        // Matches by address, so a different BluetoothDevice instance for the same device still
        // counts as bonded.
        return bluetoothAdapter.bondedDevices.any { it.address == device.address }
    }

    fun isBluetoothEnabled(bluetoothAdapter: BluetoothAdapter): Boolean {
        return bluetoothAdapter.isEnabled
    }

    @SuppressLint("MissingPermission")
    fun requestEnableBluetooth(launcher: ActivityResultLauncher<Intent>) {
        // The user's answer arrives later through the launcher's result callback.
        val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        launcher.launch(enableBtIntent)
    }
}
