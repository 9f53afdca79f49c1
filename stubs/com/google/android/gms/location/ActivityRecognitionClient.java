/*
 * Stand-in for Google Play services' activity recognition client (ActivityRecognitionClient of
 * play-services-location). The device stand-in has no motion sensors: requests are accepted and no
 * activity transition is ever detected, so the PendingIntent is never sent.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ActivityRecognitionClient {

    public Task<Void> requestActivityTransitionUpdates(ActivityTransitionRequest request, PendingIntent intent) {
        return Tasks.forResult(null);
    }

    public Task<Void> removeActivityTransitionUpdates(PendingIntent intent) {
        return Tasks.forResult(null);
    }
}
