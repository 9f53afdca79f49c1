package com.zenrimex.cyvabex.bt

import androidx.annotation.Keep

/**
 * One of the user's Bluetooth devices: its product model, the name it shows and its MAC address
 * (empty for a product that is only picked, not yet found). The profile stores the list as JSON.
 */
@Keep
data class JTBleDevice(val model: JTBleModel, val name: String, val address: String = "")
