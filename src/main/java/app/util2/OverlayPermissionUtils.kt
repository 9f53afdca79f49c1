package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import io.reactivex.rxjava3.core.Observable

/**
 * The permission to draw over other apps, which the floating call and talkie windows need.
 */
object OverlayPermissionUtils {

    @JvmStatic
    fun canDrawOverlays(context: Context): Boolean = Settings.canDrawOverlays(context)

    /**
     * Opens the system page for the permission, unless it is granted already, and emits whether it
     * is granted once the fragment is back in front.
     */
    @JvmStatic
    fun request(fragment: Fragment): Observable<Boolean> {
        val context = fragment.requireContext()
        if (canDrawOverlays(context)) return Observable.just(true)
        return Observable.create { emitter ->
            val observer = object : LifecycleEventObserver {
                var left = false
                override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                    when (event) {
                        Lifecycle.Event.ON_PAUSE -> left = true
                        Lifecycle.Event.ON_RESUME -> if (left) {
                            source.lifecycle.removeObserver(this)
                            emitter.onNext(canDrawOverlays(context))
                            emitter.onComplete()
                        }
                        Lifecycle.Event.ON_DESTROY -> {
                            source.lifecycle.removeObserver(this)
                            emitter.onComplete()
                        }
                        else -> {}
                    }
                }
            }
            fragment.lifecycle.addObserver(observer)
            fragment.startActivity(
                Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName))
            )
        }
    }
}
