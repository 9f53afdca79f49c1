package utils

import androidx.fragment.app.Fragment
import io.reactivex.rxjava3.core.Observable
import util.PermissionHelper

/**
 * The live-location screens' permission request: foreground location, then background location
 * and activity recognition where the system asks for them (see PermissionHelper.requestLocation).
 * forPhone asks the same; the caller uses it to skip refreshing its own sharing row.
 */
object LocationPermissionHelper {

    class Result(val granted: Boolean)

    fun request(fragment: Fragment, forPhone: Boolean): Observable<Result> =
        PermissionHelper.requestLocation(fragment)
            .map { Result(it.granted) }
}
