/*
 * Moves several map markers as one: the position is read from the first marker and written to
 * every marker.
 */
package com.zenrimex.cyvabex.livelocation

import androidx.annotation.Keep

import com.google.android.gms.maps.model.LatLng

import com.google.android.gms.maps.model.Marker as MapMarker

/**
 * 一个用户位置（ui）标记，显示多个图标
 */
@Keep
class JTLiveLocationMarker(private val markers: List<MapMarker>) {

    var position: LatLng
        get() {
            // Requires a non-empty list, because an empty one throws here.
            return markers[0].getPosition()
        }
        set(value) {
            markers.forEach { it.setPosition(value) }
        }
}
