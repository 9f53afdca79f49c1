/*
 * Navigates only when the current destination knows the action id, and logs an error instead of
 * navigating otherwise.
 */
package navigation

import android.os.Bundle
import android.util.Log
import androidx.navigation.NavController
import androidx.navigation.NavOptions

object SafeNavigation {
    @JvmStatic
    fun formatActionId(actionId: Int): String {
        if (actionId <= 0xffffff) {
            return actionId.toString()
        }
        return actionId.toString()
    }

    @JvmStatic
    fun navigateSafely(controller: NavController, actionId: Int, args: Bundle?, navOptions: NavOptions?) {
        val currentDestination = controller.currentDestination
        // A null current destination or an unknown action id skips navigate, which would otherwise
        // throw for an action it cannot resolve.
        if (currentDestination?.getAction(actionId) != null) {
            controller.navigate(actionId, args, navOptions)
        } else {
            Log.e(
                "SafeNavigation",
                "Unable to find action ${formatActionId(actionId)} for ${controller.currentDestination}"
            )
        }
    }
}
