/*
 * Stand-in for the Maps SDK's OnMapReadyCallback (play-services-maps), kept with the stand-in's
 * GoogleMap and SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
