package imageviewer

import app.media3.MomentMedia
import app.media3.getPlayableUrl
import com.zenrimex.cyvabex.realm.media.MediaFile

/** The text uri a viewer page loads its item from, also the key of the viewers' loaded items. */
fun MediaFile.itemUri(): String = uri?.toString() ?: ""

fun MomentMedia.itemUri(): String = getPlayableUrl()
