package launcher

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import io.reactivex.rxjava3.core.Observable

/** Starts an activity and emits its result once, through the activity's result registry. */
object ActivityResultHelper {

  @JvmStatic
  fun startForResult(activity: ComponentActivity, intent: Intent, key: String): Observable<ActivityResult> =
    Observable.create { emitter ->
      var launcher: ActivityResultLauncher<Intent>? = null
      launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.StartActivityForResult()) { result ->
        launcher?.unregister()
        emitter.onNext(result)
        emitter.onComplete()
      }
      emitter.setCancellable { launcher?.unregister() }
      launcher.launch(intent)
    }
}
