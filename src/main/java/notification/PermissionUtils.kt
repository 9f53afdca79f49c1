/*
 * Checks permissions for the app, one runtime permission chosen by a kind code and the separate
 * draw-over-other-apps permission.
 */
package notification

import android.Manifest
import android.content.Context
import android.provider.Settings
import util.PermissionHelper

/**
 * Permission checks by kind.
 */
object PermissionUtils {

    const val LOCATION = 1

    /**
     * Only LOCATION is mapped, to fine location; any other kind, for example 2, reads as not
     * granted.
     */
    @JvmStatic
    fun isGranted(context: Context, kind: Int): Boolean = when (kind) {
        LOCATION -> PermissionHelper.hasPermissions(context, Manifest.permission.ACCESS_FINE_LOCATION)
        else -> false
    }

    /**
     * A null context answers false without asking Settings.
     */
    @JvmStatic
    fun hasOverlayPermission(context: Context?): Boolean = context != null && Settings.canDrawOverlays(context)
}
