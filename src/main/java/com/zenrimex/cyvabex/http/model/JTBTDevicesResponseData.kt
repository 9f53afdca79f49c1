/*
 * Wraps a list of JTBTDeviceBean entries. toString prints the list through each entry's own
 * toString.
 */
package com.zenrimex.cyvabex.http.model

import androidx.annotation.Keep

@Keep
data class JTBTDevicesResponseData(
    val bluetoothList: List<JTBTDeviceBean>
) {
    override fun toString(): String {
        return "JTBTDevicesResponseData(bluetoothList=$bluetoothList)"
    }
}
