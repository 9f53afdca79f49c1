package file

import android.net.Uri
import com.zenrimex.cyvabex.db.ROFileUrl

/** Names for a message's file. */
object FileUrlHelper {
  /** The last segment of the local file, else of the cloud URL, else a name from the file's md5. */
  @JvmStatic
  fun getFileName(fileUrl: ROFileUrl): String {
    for (candidate in listOf(fileUrl.localUriString, fileUrl.url2, fileUrl.originalUrl)) {
      if (!candidate.isNullOrEmpty()) {
        val name = Uri.parse(candidate).lastPathSegment
        if (!name.isNullOrEmpty()) return name
      }
    }
    val suffix = if (fileUrl.suffix.isNullOrEmpty()) "" else "." + fileUrl.suffix
    return (fileUrl.md5 ?: System.currentTimeMillis().toString()) + suffix
  }
}
