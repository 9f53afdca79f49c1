/*
 * Static helpers for location features: animating a live-location marker between map points,
 * reverse-geocoding a fix into two display lines, formatting distances and elapsed times, building
 * location requests, and checking GPS and permission state. The functions keep no state of their
 * own; the two elapsed-time functions measure against TimestampSync.getServerTime2 rather than the
 * device clock and share the same minute, hour, day, 30-day and 365-day boundaries. The permission
 * checks build on one another, so hasLocationPermission and canShareLocation fail whenever GPS is
 * off or a narrower check fails.
 */
package com.zenrimex.cyvabex.location

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TypeEvaluator
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.util.Property
import androidx.core.content.ContextCompat
import callback.Action
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.maps.model.LatLng
import com.zenrimex.cyvabex.JTApp
import com.zenrimex.cyvabex.throwError
import app.config.ConfigManager
import geo.LatLngInterpolator
import app.system.LocaleUtils
import app.res.StringIds
import jd.TimestampSync
import util.PermissionHelper
import app.util2.SdkVersion
import app.util2.StoreChannel
import java.io.IOException
import java.util.Locale

abstract class LocationUtils {

    companion object {

        /**
         * Runs on every animation frame and builds a new LatLngInterpolator each time.
         */
        private fun interpolateLatLng(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
            return LatLngInterpolator().interpolate(fraction, startValue, endValue)
        }

        fun animateMarker(marker: JTLiveLocationMarker, finalPosition: LatLng, duration: Long, onAnimationEnd: Action) {
            val typeEvaluator = TypeEvaluator<LatLng> { fraction, startValue, endValue -> interpolateLatLng(fraction, startValue, endValue) }
            // Property.of binds by the name "position", so JTLiveLocationMarker must expose a
            // matching getter and setter; a rename breaks only at runtime. With a single target
            // value, ObjectAnimator reads the start position from the marker's getter.
            val animator = ObjectAnimator.ofObject(marker, Property.of(JTLiveLocationMarker::class.java, LatLng::class.java, "position"), typeEvaluator, finalPosition)
            animator.setDuration(duration)
            animator.addListener(object : AnimatorListenerAdapter() {
                // AnimatorListenerAdapter also calls onAnimationEnd after a cancel, so the
                // callback runs whether or not the marker reached finalPosition.
                override fun onAnimationEnd(animation: Animator) {
                    onAnimationEnd.invoke()
                }
            })
            animator.start()
        }

        /**
         * Returns null only when the geocoder throws IOException; otherwise returns a two-slot
         * array in which either slot may be null. Up to three results are requested but only the
         * first is used, and an empty or null result leaves both slots null.
         */
        fun getAddressLines(location: Location): Array<String?>? {
            // The guard names the threading rule: getFromLocation blocks while it looks the
            // address up.
            throwError("getAddress must be in thread")
            val geocoder = Geocoder(JTApp.context, LocaleUtils.getAppLocale())
            val list = try {
                geocoder.getFromLocation(location.latitude, location.longitude, 3)
            } catch (e: IOException) {
                return null
            }
            val lines = arrayOfNulls<String>(2)
            if (list != null) {
                val address = list.firstOrNull()
                if (address != null) {
                    val locality = address.locality
                    val addressLine = address.getAddressLine(0)
                    val countryName = address.countryName
                    // Locality wins, then country, then the bare address line. A country-only
                    // result whose address line equals the country name leaves the second slot
                    // null, so the same text never shows twice.
                    if (!locality.isNullOrEmpty()) {
                        lines[0] = locality
                        lines[1] = addressLine
                    } else if (!countryName.isNullOrEmpty()) {
                        lines[0] = countryName
                        if (addressLine != countryName) {
                            lines[1] = addressLine
                        }
                    } else if (!addressLine.isNullOrEmpty()) {
                        lines[0] = addressLine
                    }
                }
            }
            return lines
        }

        fun formatDistance(context: Context, start: Location, dest: Location): String {
            // distance in units of 100 m, shown in km with one decimal
            val distance = (start.distanceTo(dest) / 100).toInt()
            // The value is truncated, not rounded: 1549 m becomes 15, shown as "1.5", and anything
            // under 100 m is shown as "0".
            return context.getString(StringIds.location_distance, if (distance == 0) "0" else String.format(Locale.US, "%.1f", distance / 10.0f))
        }

        fun createLocationRequest(useConfiguredDistance: Boolean = false): LocationRequest {
            // An interval of 0 asks for updates as often as possible, so the minimum distance
            // (10 m unless the driving value is requested) is what throttles them.
            return LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 0L).setMinUpdateDistanceMeters(if (useConfiguredDistance) ConfigManager.getDrivingUpdateDistance() else 10.0f).build()
        }

        fun formatRelativeTime(context: Context, time: Long): String {
            // A time in the future gives a negative elapsed value and falls into "just now".
            val elapsed = TimestampSync.getServerTime2() - time
            if (elapsed < 60000L) {
                return context.getString(StringIds.location_time_just_now)
            }
            // Each branch divides by the unit of its own bucket, e.g. 5,400,000 ms (90 minutes)
            // passes the minute check and is shown as 1 hour ago; months are 30 days and years 365
            // days.
            if (elapsed < 3600000L) {
                return context.getString(StringIds.location_time_minutes_ago, elapsed / 60000L)
            }
            if (elapsed < 86400000L) {
                return context.getString(StringIds.location_time_hours_ago, elapsed / 3600000L)
            }
            if (elapsed < 2592000000L) {
                return context.getString(StringIds.location_time_days_ago, elapsed / 86400000L)
            }
            if (elapsed < 31536000000L) {
                return context.getString(StringIds.location_time_months_ago, elapsed / 2592000000L)
            }
            return context.getString(StringIds.location_time_years_ago, elapsed / 31536000000L)
        }

        /**
         * Rounds elapsed time down to the same unit formatRelativeTime would display, so two times
         * that print the same text give equal results, e.g. 5,400,000 ms gives 3,600,000; anything
         * under a minute, including a future time, gives 0.
         */
        fun truncateElapsedTime(time: Long): Long {
            val elapsed = TimestampSync.getServerTime2() - time
            if (elapsed < 60000L) {
                return 0L
            }
            if (elapsed < 3600000L) {
                return (elapsed / 60000L) * 60000L
            }
            if (elapsed < 86400000L) {
                return (elapsed / 3600000L) * 3600000L
            }
            if (elapsed < 2592000000L) {
                return (elapsed / 86400000L) * 86400000L
            }
            if (elapsed < 31536000000L) {
                return (elapsed / 2592000000L) * 2592000000L
            }
            return (elapsed / 31536000000L) * 31536000000L
        }

        fun isGpsEnabled(context: Context): Boolean {
            val locationManager = ContextCompat.getSystemService(context, LocationManager::class.java)
            // "gps" is the GPS provider name; a missing LocationManager counts as disabled.
            return locationManager != null && locationManager.isProviderEnabled("gps")
        }

        /**
         * GPS must be on before permissions are even checked. On Android 10 and later, background
         * location and activity recognition are required in addition to fine and coarse location.
         */
        fun hasLocationPermission(context: Context): Boolean {
            if (!isGpsEnabled(context)) {
                return false
            }
            if (SdkVersion.isAtLeastAndroid10()) {
                return PermissionHelper.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION", "android.permission.ACTIVITY_RECOGNITION")
            }
            return PermissionHelper.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        }

        fun canShareLocation(context: Context): Boolean {
            // Kids mode needs the full set from hasLocationPermission; otherwise foreground
            // location permission is enough.
            return if (StoreChannel.isKidsMode()) hasLocationPermission(context) else hasForegroundLocationPermission(context)
        }

        fun hasForegroundLocationPermission(context: Context): Boolean {
            return PermissionHelper.hasPermissions(context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
        }

        fun hasActivityRecognitionPermission(context: Context): Boolean {
            // Below Android 10, activity recognition is not a runtime permission, so it counts as
            // granted.
            return !SdkVersion.isAtLeastAndroid10() || PermissionHelper.hasPermissions(context, "android.permission.ACTIVITY_RECOGNITION")
        }

        /** The names the live-location list, map and screen call these helpers by. */
        fun createPosition(latitude: Double, longitude: Double): Location = createLocation(latitude, longitude)

        fun toLocation(latitude: Double, longitude: Double): Location = createLocation(latitude, longitude)

        fun isLocationEnabled(context: Context): Boolean = isGpsEnabled(context)

        fun formatUpdateTime(context: Context, time: Long): String = formatRelativeTime(context, time)

        fun createLocation(latitude: Double, longitude: Double): Location {
            // The fix carries no provider name; only latitude and longitude are set.
            val location = Location(null as String?)
            location.latitude = latitude
            location.longitude = longitude
            return location
        }
    }
}
