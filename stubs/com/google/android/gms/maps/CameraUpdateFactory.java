/*
 * Stand-in for the Maps SDK's CameraUpdateFactory (play-services-maps), which asks the services' map
 * engine for its updates. Zoom levels are Web Mercator's: the world is 256 dp wide at zoom 0 and twice
 * as wide at each level up, within the SDK's range of 2 to 21.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition.Builder(current).target(target).build();
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition.Builder(current).target(target).zoom(clamp(zoom)).build();
            }
        };
    }

    /** The highest zoom at which the bounds fit the map's view less its padding and this
     * padding on each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                double east = bounds.northeast.longitude < bounds.southwest.longitude
                        ? bounds.northeast.longitude + 360 : bounds.northeast.longitude;
                double width = Projection.x(east, 1) - Projection.x(bounds.southwest.longitude, 1);
                double height = Projection.y(bounds.southwest.latitude, 1) - Projection.y(bounds.northeast.latitude, 1);
                double fit = Math.min((projection.paddedWidth() - 2.0 * padding) / (width * projection.tile()),
                        (projection.paddedHeight() - 2.0 * padding) / (height * projection.tile()));
                float zoom = width == 0 && height == 0 ? MAX_ZOOM : (float) (Math.log(fit) / Math.log(2));
                return new CameraPosition.Builder(current).target(bounds.getCenter()).zoom(clamp(zoom)).build();
            }
        };
    }

    static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
