/*
 * Stand-in for RxAndroidBle (com.polidea.rxandroidble3), which the registry does not serve. Bluetooth
 * LE is a device that this machine does not have: every connection attempt fails with
 * BleException("Bluetooth LE is not available").  A device known by its MAC address.
 */
package com.polidea.rxandroidble3;

import com.polidea.rxandroidble3.exceptions.BleException;

import io.reactivex.rxjava3.core.Observable;

public class RxBleDevice {
    private final String macAddress;

    RxBleDevice(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Observable<RxBleConnection> establishConnection(boolean autoConnect) {
        return Observable.error(new BleException("Bluetooth LE is not available"));
    }

    public Observable<RxBleConnection> establishConnection(boolean autoConnect, Timeout operationTimeout) {
        return establishConnection(autoConnect);
    }
}
