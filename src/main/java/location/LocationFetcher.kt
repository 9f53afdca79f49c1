package location

import android.content.Context
import android.location.Location
import app.task.await
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.location.LocationServices

abstract class LocationFetcher {
  companion object {
    // A priority of 100 asks for the highest-accuracy fix.
    suspend fun Context.awaitCurrentLocation(priority: Int = 100): Location? {
      val cancellationTokenSource = CancellationTokenSource()
      // The result may be null when no fix could be obtained, so callers must handle null.
      return LocationServices.getFusedLocationProviderClient(this)
        .getCurrentLocation(priority, cancellationTokenSource.token)
        .await()
    }

    /** The same fetch, called with the context as an argument. */
    @JvmName("awaitCurrentLocationOf")
    suspend fun awaitCurrentLocation(context: Context, priority: Int = 100): Location? =
      context.awaitCurrentLocation(priority)
  }
}
