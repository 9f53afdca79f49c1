package util

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** A short message at the bottom of the screen that holds the view. */
object SnackbarHelper {
  @JvmStatic
  fun show(view: View, @StringRes resId: Int) {
    Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show()
  }
}
