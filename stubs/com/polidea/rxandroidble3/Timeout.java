/*
 * Stand-in for RxAndroidBle (com.polidea.rxandroidble3), which the registry does not serve. Bluetooth
 * LE is a device that this machine does not have: every connection attempt fails with
 * BleException("Bluetooth LE is not available").  A time limit.
 */
package com.polidea.rxandroidble3;

import java.util.concurrent.TimeUnit;

public class Timeout {
    public final long timeout;
    public final TimeUnit timeUnit;

    public Timeout(long timeout, TimeUnit timeUnit) {
        this.timeout = timeout;
        this.timeUnit = timeUnit;
    }
}
