/*
 * Holds one Bluetooth device entry as three strings. @Keep stops shrinkers from removing or
 * renaming it, and toString prints every field.
 */
package com.zenrimex.cyvabex.http.model

import androidx.annotation.Keep

@Keep
data class JTBTDeviceBean(
    val bluetoothMac: String, val bluetoothModel: String, val bluetoothName: String
){
    override fun toString(): String {
        return "JTBTDeviceBean(bluetoothMac=$bluetoothMac, bluetoothModel=$bluetoothModel, bluetoothName=$bluetoothName)"
    }
}
