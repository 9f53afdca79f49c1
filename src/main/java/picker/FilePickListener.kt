package picker

import android.net.Uri

/** Told which video or file the user picked to send. */
interface FilePickListener {
  fun onVideoUriSelected(fileUri: Uri)

  fun onFileUriSelected(fileUri: Uri)
}
