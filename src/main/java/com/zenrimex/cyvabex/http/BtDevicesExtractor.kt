package com.zenrimex.cyvabex.http

import com.zenrimex.cyvabex.bt.JTBleDevice
import com.zenrimex.cyvabex.bt.JTBleModel
import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.JTBTDeviceBean
import com.zenrimex.cyvabex.http.model.JTBTDevicesResponse
import error.ApiException
import io.reactivex.rxjava3.exceptions.Exceptions

object BtDevicesExtractor {
    /**
     * A non-1 result throws with the server result and reason. Devices of a model that this app
     * does not know are left out.
     */
    fun extractDevices(response: JTBTDevicesResponse): List<JTBleDevice> {
        if (response.result != BaseResponse.RESULT_OK) {
            throw Exceptions.propagate(ApiException(response.result, response.reason))
        }
        return response.data.bluetoothList.mapNotNull { bean ->
            JTBleModel.values().firstOrNull { it.name == bean.bluetoothModel }
                ?.let { JTBleDevice(it, bean.bluetoothName, bean.bluetoothMac) }
        }
    }

    fun toBean(device: JTBleDevice): JTBTDeviceBean = JTBTDeviceBean(device.address, device.model.name, device.name)
}
