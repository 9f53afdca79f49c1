/*
 * Stand-in for the Maps SDK's initializer (MapsInitializer of play-services-maps), which loads the map
 * engine from Google Play services' program. The stand-in's map (SupportMapFragment, GoogleMap) needs no
 * engine: the answer is whether the services are present.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {

    public static synchronized int initialize(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
