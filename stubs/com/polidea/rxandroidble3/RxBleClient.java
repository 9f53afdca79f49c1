/*
 * Stand-in for RxAndroidBle (com.polidea.rxandroidble3), which the registry does not serve. Bluetooth
 * LE is a device that this machine does not have: every connection attempt fails with
 * BleException("Bluetooth LE is not available").  The entry point: hands out devices by MAC address.
 */
package com.polidea.rxandroidble3;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RxBleClient {
    private final Map<String, RxBleDevice> devices = new HashMap<>();

    private RxBleClient() {
    }

    public static RxBleClient create(Context context) {
        return new RxBleClient();
    }

    public synchronized RxBleDevice getBleDevice(String macAddress) {
        return devices.computeIfAbsent(macAddress, RxBleDevice::new);
    }
}
