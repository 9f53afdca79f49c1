/*
 * Serves the Bluetooth code as one shared helper. It logs under a fixed tag, turns bond and
 * connection codes into readable names, and checks the connect permission. The private constructor
 * leaves the companion's instance as the only way to reach it.
 */
package app.bluetooth

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Context
import app.util2.LogUtil
import util.PermissionHelper
import app.util2.SdkVersion

class BluetoothUtils private constructor() {

    companion object {
        val instance = BluetoothUtils()
    }
    fun logInfo(message: String) {
        LogUtil.debug("JTBTUtils", message)
    }

    fun logError(message: String) {
        LogUtil.error("JTBTUtils", message)
    }

    /**
     * Any value other than bonded or bonding, unknown codes included, falls back to BOND_NONE.
     */
    fun bondStateName(bondState: Int): String {
        return when (bondState) {
            BluetoothDevice.BOND_BONDED -> "BOND_BONDED"
            BluetoothDevice.BOND_BONDING -> "BONDING"
            else -> "BOND_NONE"
        }
    }

    fun connectionStateName(connectionState: Int): String {
        return when (connectionState) {
            BluetoothProfile.STATE_CONNECTED -> "STATE_CONNECTED"
            BluetoothProfile.STATE_CONNECTING -> "STATE_CONNECTING"
            BluetoothProfile.STATE_DISCONNECTING -> "STATE_DISCONNECTING"
            else -> "STATE_DISCONNECTED"
        }
    }

    /**
     * When SdkVersion.isAtLeastAndroid12() is false this returns true without asking
     * PermissionHelper, since BLUETOOTH_CONNECT is a runtime permission only from Android 12.
     */
    fun hasBluetoothConnectPermission(context: Context): Boolean {
        return !SdkVersion.isAtLeastAndroid12() ||
            PermissionHelper.hasPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
    }
}
