/*
 * Moves several map markers together: reading position returns the first marker's position, and
 * setting it moves every marker to the same point.
 */
package com.zenrimex.cyvabex.location

import androidx.annotation.Keep
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker as MapMarker

@Keep
class JTLiveLocationMarker(
    private val markers: List<MapMarker>
) {
    var position: LatLng
        get() = markers[0].position
        set(value) {
            markers.forEach {
                it.position = value
            }
        }
}
