/*
 * Stand-in for the entry point of Google Play services' location APIs (LocationServices of
 * play-services-location), whose clients need the services' program on the device. Its clients here
 * take positions and settings from Android's LocationManager. The library's plain data classes
 * (LocationRequest, LocationResult, LocationCallback, LocationSettings*) stay the served ones.
 */
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
