/*
 * Stand-in for RxAndroidBle (com.polidea.rxandroidble3), which the registry does not serve. Bluetooth
 * LE is a device that this machine does not have: every connection attempt fails with
 * BleException("Bluetooth LE is not available").  A Bluetooth LE failure.
 */
package com.polidea.rxandroidble3.exceptions;

public class BleException extends RuntimeException {
    public BleException(String message) {
        super(message);
    }
}
