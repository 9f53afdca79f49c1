package util

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.zenrimex.cyvabex.JTApp

/** Hands a place to the device's map app. */
object MapLauncher {
  @JvmStatic
  fun open(context: Context, latitude: Double, longitude: Double) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:$latitude,$longitude?q=$latitude,$longitude"))
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (intent.resolveActivity(context.packageManager) != null) {
      context.startActivity(intent)
    }
  }
}

/** Whether the in-app map can be shown: it needs Google Play services. */
object MapSupport {
  @JvmStatic
  fun isAvailable(): Boolean =
    GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(JTApp.context) == ConnectionResult.SUCCESS
}
