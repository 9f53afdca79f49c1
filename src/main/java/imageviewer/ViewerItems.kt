package imageviewer

import app.media3.MomentMedia
import app.media3.getPlayableUrl
import app.ui2.AspectRatios
import com.zenrimex.cyvabex.realm.media.MediaFile

/** The text uri a viewer page loads its item from, also the key of the viewers' loaded items. */
fun MediaFile.itemUri(): String = uri?.toString() ?: ""

fun MomentMedia.itemUri(): String = getPlayableUrl()

/** The publish viewer's page type, as moment media reckon it: 3 video, 2 wide image, 1 image. */
fun MediaFile.itemType(): Int = when {
    isVideo -> 3
    AspectRatios.instance.isAspectRatioOutOfRange(width, height) -> 2
    else -> 1
}
