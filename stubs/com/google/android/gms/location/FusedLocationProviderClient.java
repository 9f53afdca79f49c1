/*
 * Stand-in for Google Play services' fused location client (FusedLocationProviderClient of
 * play-services-location): a request is handed to Android's LocationManager (the GPS provider for a
 * high-accuracy request, the network provider otherwise), so the positions that the device's providers
 * report (under Robolectric, those set through its location shadow) reach the callback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    /** The callbacks that the device's location service holds, with the listener each is fed by. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new HashMap<>();

    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        synchronized (LISTENERS) {
            LocationListener old = LISTENERS.put(callback, listener);
            if (old != null) {
                manager.removeUpdates(old);
            }
        }
        manager.requestLocationUpdates(provider(request.getPriority()), request.getIntervalMillis(),
                request.getMinUpdateDistanceMeters(), listener, looper != null ? looper : Looper.myLooper());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (LISTENERS) {
            listener = LISTENERS.remove(callback);
        }
        if (listener != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    /** A fresh position from the provider, or null when none comes in time. */
    public Task<Location> getCurrentLocation(int priority, CancellationToken token) {
        TaskCompletionSource<Location> result = token != null ? new TaskCompletionSource<>(token) : new TaskCompletionSource<>();
        CancellationSignal signal = new CancellationSignal();
        if (token != null) {
            token.onCanceledRequested(signal::cancel);
        }
        // Asked on the main thread, whose looper times the wait out, whichever thread the caller is on.
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> manager.getCurrentLocation(provider(priority), signal, main::post, result::trySetResult));
        return result.getTask();
    }

    private static String provider(int priority) {
        return priority == Priority.PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }
}
