package location

import android.content.Context
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import kotlinx.coroutines.tasks.await

/**
 * Checks whether the device's location settings satisfy a request. When they don't, check throws
 * the ApiException of the settings client (a ResolvableApiException when a dialog can fix them,
 * status SETTINGS_CHANGE_UNAVAILABLE when nothing can).
 */
object LocationSettingsChecker {

    suspend fun check(context: Context, request: LocationRequest, alwaysShow: Boolean): LocationSettingsResponse {
        val settingsRequest = LocationSettingsRequest.Builder()
            .addLocationRequest(request)
            .setAlwaysShow(alwaysShow)
            .build()
        return LocationServices.getSettingsClient(context).checkLocationSettings(settingsRequest).await()
    }
}
