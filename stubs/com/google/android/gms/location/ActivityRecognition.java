/*
 * Stand-in for Google Play services' activity recognition entry point (ActivityRecognition of
 * play-services-location), whose client needs the services' program on the device.
 */
package com.google.android.gms.location;

import android.content.Context;

public class ActivityRecognition {

    public static ActivityRecognitionClient getClient(Context context) {
        return new ActivityRecognitionClient();
    }
}
