/*
 * Extension helpers on JTBleDevice that give it fixed colors, an icon and a service UUID, plus a
 * copy that keeps the receiver's model and uses its own name or address wherever the passed value
 * is null.
 */
package app.bluetooth

import android.graphics.Color
import com.zenrimex.cyvabex.bt.JTBleDevice
import com.cyvabex.R

fun JTBleDevice.deviceColors(): IntArray {
    return intArrayOf(
        Color.parseColor("#FFD7ECF5"),
        Color.parseColor("#FFFFFFFF")
    )
}

fun JTBleDevice.copyDevice(name: String?, address: String?): JTBleDevice {
    return JTBleDevice(this.model, name ?: this.name, address ?: this.address)
}

fun JTBleDevice.deviceIcon(): Int {
    return R.drawable.ic_ble_device
}

fun JTBleDevice.serviceUuid(): String = "0000ff00-0000-1000-8000-00805f9b34fb"
