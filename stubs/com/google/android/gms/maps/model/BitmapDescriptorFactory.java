/*
 * Stand-in for the Maps SDK's BitmapDescriptorFactory (play-services-maps), which hands images to the
 * services' map engine. Here the descriptor keeps the image for the marker's view.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
