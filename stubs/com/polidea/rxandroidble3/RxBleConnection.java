/*
 * Stand-in for RxAndroidBle (com.polidea.rxandroidble3), which the registry does not serve. Bluetooth
 * LE is a device that this machine does not have: every connection attempt fails with
 * BleException("Bluetooth LE is not available").  An open connection to a device (none opens here).
 */
package com.polidea.rxandroidble3;

import java.util.UUID;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

public interface RxBleConnection {
    Observable<Observable<byte[]>> setupNotification(UUID characteristicUuid);

    Single<byte[]> writeCharacteristic(UUID characteristicUuid, byte[] data);

    Single<byte[]> readCharacteristic(UUID characteristicUuid);
}
