/*
 * Supplies the app and device fields that every request body inherits; all are read once, when the
 * body is built.
 */
package com.zenrimex.cyvabex.http.model

import com.zenrimex.cyvabex.getPackageName
import com.zenrimex.cyvabex.getVersionCode
import com.zenrimex.cyvabex.resolveDeviceId
import app.util2.StoreChannel

open class BaseBody {
    val packageName: String = getPackageName()
    val deviceId: String = resolveDeviceId()
    val appVersion: Int = getVersionCode()
    val channel: String = StoreChannel.getChannel()
    /**
     * True when the store channel is not a custom one.
     */
    val inter: Boolean = !StoreChannel.isCustomChannel()
}
