/*
 * Builds paths for image and video files, saves files into the shared Pictures or Movies
 * collection, and deletes media by URI. copyFile picks image or video from the file's MIME type
 * and hands off to copyFileToMediaStore. On Android 10 and later that function inserts a
 * MediaStore row and copies into the returned content URI. On older versions it copies to destFile
 * and then asks for a media scan. The MediaFiles object forwards to the top-level functions so
 * Java can call them statically.
 */
package app.media2

import account.UriFileCopy
import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.errors.ErrorCodeException
import app.system.FileUtils as MediaScanUtils
import app.system.MtcDelegate
import app.util2.FileUtils
import app.util2.MediaUtils
import app.util2.SdkVersion
import com.zenrimex.cyvabex.JTApp
import io.reactivex.rxjava3.exceptions.Exceptions
import java.io.File

/**
 * The name comes only from the current millisecond, so two calls in the same millisecond return
 * the same path.
 */
fun createVideoFilePath(): String =
    MediaUtils.getImFileCacheDir() + File.separator +
            "VID_" + System.currentTimeMillis() + ".mp4"

/**
 * Only the file name of filePath is kept, and it is placed in the app's public folder; an
 * extension MimeTypeMap does not know gets .jpg or .mp4 appended, so "photo" in image mode becomes
 * "<Pictures>/<app>/photo.jpg" before checkUniqueFile.
 */
fun createUniqueFilePath(filePath: String, isImage: Boolean): String {
    var fileName = FileUtils.getFileName(filePath)
    val directory = getMediaDirectory(isImage)
    fileName = directory + File.separator + fileName

    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        MimeTypeMap.getFileExtensionFromUrl(fileName)
    )
    if (TextUtils.isEmpty(mimeType)) {
        fileName = fileName + if (isImage) ".jpg" else ".mp4"
    }
    return FileUtils.checkUniqueFile(fileName)
}

fun getVideoFilePath(path: String): String {
    // For example, "/a/b/clip.mov" becomes "<cache dir>/clip.mp4".
    val fileName = FileUtils.getFileNameWithoutExtension(path) + ".mp4"
    return MediaUtils.getImFileCacheDir() + File.separator + fileName
}

fun deleteMedia(uri: Uri) {
    // Content URIs go through the resolver; any other URI must resolve to a path, and a null path,
    // a missing file or a directory is left untouched.
    if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
        JTApp.context.contentResolver.delete(uri, null, null)
    } else {
        val path = FileUtils.resolveFilePath(uri.toString()) ?: return
        val file = File(path)
        if (file.exists() && file.isFile) {
            file.delete()
        }
    }
}

fun getMediaDirectory(isImage: Boolean): String {
    val directoryType = if (isImage) Environment.DIRECTORY_PICTURES else Environment.DIRECTORY_MOVIES
    val dir = File(Environment.getExternalStoragePublicDirectory(directoryType), MtcDelegate.getAppName(JTApp.context))
    // The result of mkdirs is not checked, so the returned path may not exist.
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir.absolutePath
}

/**
 * Copy a file to another location. Deal with Android 10 Scoped Storage.
 */
fun copyFile(srcFile: File, destFile: File): Uri {
    // isImage is derived from the file's MIME type, so video files go to the video collection.
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        MimeTypeMap.getFileExtensionFromUrl(srcFile.absolutePath)
    )
    // A null MIME type counts as an image, so only "video/" types reach the video collection.
    return copyFileToMediaStore(srcFile, destFile, mimeType?.startsWith("video/") != true)
}

fun copyFileToMediaStore(srcFile: File, destFile: File, isImage: Boolean =true): Uri {
    val uri: Uri

    // In this branch destFile is only passed along and is not the copy target.
    if (SdkVersion.isAtLeastAndroid10()) {
        val baseUri: Uri
        if (isImage) {
            baseUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        } else {
            baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        }

        // file extension guessed by the file path
        val extension = MimeTypeMap.getFileExtensionFromUrl(srcFile.absolutePath)
        // A blank extension skips the lookup and falls through to the image/jpeg or video/mp4
        // default.
        var mimeType: String? = if (!extension.isBlank()) {
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        } else null

        if (mimeType == null || mimeType.isBlank()) {
            mimeType = if (isImage) "image/jpeg" else "video/mp4"
        }

        val mediaDirectory = if (isImage) {
            Environment.DIRECTORY_PICTURES
        } else {
            Environment.DIRECTORY_MOVIES
        }

        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, FileUtils.getFileName(srcFile.absolutePath))
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        // DATE_ADDED is stored in seconds, hence the division of milliseconds by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        // For example "Pictures/<app name>", the same folder getMediaDirectory builds.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, mediaDirectory + File.separator + MtcDelegate.getAppName(JTApp.context))

        uri = JTApp.context.contentResolver.insert(baseUri, values) ?: throw Exceptions.propagate(ErrorCodeException(-105))
    } else {
        uri = Uri.fromFile(destFile)
    }

    // Blocks the calling thread until the copy emits its first value.
    val resultUri = UriFileCopy.copyFileToUri(srcFile, uri).blockingFirst() as Uri
    // Only the pre-Android-10 file URI needs a scan; the MediaStore insert already created the
    // entry.
    if (resultUri.scheme == ContentResolver.SCHEME_FILE) {
        MediaScanUtils.scanMediaFiles(destFile)
    }
    return resultUri
}

/**
 * The file helpers above under the class name that their Java and Kotlin callers use.
 */
object MediaFiles {
    @JvmStatic
    fun createUniqueFilePath(filePath: String, isImage: Boolean): String = app.media2.createUniqueFilePath(filePath, isImage)

    @JvmStatic
    @JvmOverloads
    fun copyFileToMediaStore(srcFile: File, destFile: File, isImage: Boolean = true): Uri = app.media2.copyFileToMediaStore(srcFile, destFile, isImage)

    @JvmStatic
    fun copyFile(srcFile: File, destFile: File): Uri = app.media2.copyFile(srcFile, destFile)

    @JvmStatic
    fun deleteMedia(uri: Uri) = app.media2.deleteMedia(uri)
}
