/*
 * Walks a context's ContextWrapper chain through baseContext to find its Activity, returning null
 * when none is reached.
 */
package app.context

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

fun Context.findActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }
}
