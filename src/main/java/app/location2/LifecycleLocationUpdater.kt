/*
 * Ties fused location updates to a lifecycle owner, which by default is the whole app process.
 * startUpdates registers an observer that requests updates on the main looper at ON_START and
 * removes them at ON_STOP. Each result goes to onUpdate through the shared callback. stopUpdates
 * removes both the updates and the observer. The default request uses high accuracy with a 10_000
 * ms interval.
 */
package app.location2

import android.content.Context
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

class LifecycleLocationUpdater(
  context: Context,
  locationRequest: LocationRequest = LocationRequest.Builder(
    LocationRequest.PRIORITY_HIGH_ACCURACY, 10_000
  ).build(),
  private val lifecycleOwner: LifecycleOwner = ProcessLifecycleOwner.get(),
  onUpdate: (result: LocationResult) -> Unit
) {
  private val locationClient = LocationServices.getFusedLocationProviderClient(context)
  private val callback = LocationCallbackImpl(onUpdate)
  /**
   * If the owner is already started when this observer is added, the lifecycle replays ON_START to
   * it at once, so updates begin without waiting for the next start.
   */
  private val observer = LifecycleEventObserver { _, event ->
    when (event) {
      Lifecycle.Event.ON_START -> {
        locationClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
      }

      Lifecycle.Event.ON_STOP -> {
        locationClient.removeLocationUpdates(callback)
      }

      else -> Unit
    }
  }

  class LocationCallbackImpl(private val onUpdate: (result: LocationResult) -> Unit) : LocationCallback() {
    override fun onLocationResult(result: LocationResult) {
      onUpdate(result)
    }
  }

  fun startUpdates() {
    lifecycleOwner.lifecycle.addObserver(observer)
  }

  fun stopUpdates() {
    // Removing an observer dispatches no ON_STOP, so the updates must be removed here directly or
    // they would keep arriving.
    locationClient.removeLocationUpdates(callback)
    lifecycleOwner.lifecycle.removeObserver(observer)
  }
}
