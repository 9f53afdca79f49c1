/*
 * Checks the device's location settings against a fused location request and, when a check fails
 * with a resolvable status, starts the system dialog that lets the user change them. The
 * suspending check awaits the settings client task and returns the states it reports.
 * startResolution takes an ApiException, such as one from that check, and a launcher that must
 * already be registered. It handles only the resolution-required status.
 */
package app.location

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import app.task.await
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.location.LocationServices as FusedLocationServices

abstract class LocationSettings {

  companion object {

    suspend fun checkLocationSettings2(
      context: Context,
      locationRequest: LocationRequest,
      alwaysShow: Boolean,
    ): LocationSettingsStates? {
      val request = LocationSettingsRequest.Builder()
        .setAlwaysShow(alwaysShow)
        .addLocationRequest(locationRequest)
      val client = FusedLocationServices.getSettingsClient(context)
      // The builder is built only here, after both options are set.
      val task = client.checkLocationSettings(request.build())
      // The states may be null, which the nullable return type passes on to the caller.
      return task.await().run { locationSettingsStates }
    }

    // Launches the settings resolution dialog; any other status code is rethrown.
    @Throws(ApiException::class)
    fun startResolution(
      ex: ApiException,
      launcher: ActivityResultLauncher<IntentSenderRequest>,
    ) {
      when (ex.statusCode) {
        LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
          if (ex is ResolvableApiException) {
            // Inside this block, intentSender is the resolution PendingIntent's sender, so the
            // launched request opens the resolution dialog.
            with(ex.resolution) intentSender@{
              launcher.launch(IntentSenderRequest.Builder(intentSender).build())
            }
          } else {
            // Wrap the status so its resolution can still be launched.
            with(ResolvableApiException(ex.status).resolution) intentSender@{
              launcher.launch(IntentSenderRequest.Builder(intentSender).build())
            }
          }
        }

        else -> throw ex
      }
    }
  }
}
