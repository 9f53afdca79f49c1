/*
 * Stand-in for the Maps SDK's CameraUpdate (play-services-maps), which wraps an object of the services'
 * map engine. Here it is the camera position that it makes from the map's current one.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, Projection projection);
}
