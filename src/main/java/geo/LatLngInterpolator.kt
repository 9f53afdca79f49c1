package geo

import com.google.android.gms.maps.model.LatLng

/**
 * Moves linearly between two positions. The longitude takes the shorter way round, across the
 * 180th meridian when that is nearer.
 */
class LatLngInterpolator {

    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
        val lat = (b.latitude - a.latitude) * fraction + a.latitude
        var lngDelta = b.longitude - a.longitude
        if (Math.abs(lngDelta) > 180) {
            lngDelta -= Math.signum(lngDelta) * 360
        }
        val lng = lngDelta * fraction + a.longitude
        return LatLng(lat, lng)
    }
}
