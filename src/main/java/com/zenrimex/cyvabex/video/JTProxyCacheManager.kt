package com.zenrimex.cyvabex.video

import android.webkit.MimeTypeMap
import app.util2.MediaUtils
import java.io.File
import java.security.MessageDigest

/**
 * Where the video player's caching proxy keeps a url's video: JTGSYVideoView plays with caching
 * into MediaUtils.getVideoCacheDir(), and the proxy names each file by the md5 of its url plus the
 * url's extension (when it has a short one). A file that exists there is the whole cached video.
 */
object JTProxyCacheManager {

    @JvmStatic
    fun getCacheFile(url: String): File = File(MediaUtils.getVideoCacheDir(), fileName(url))

    @JvmStatic
    fun cacheFile(url: String): File = getCacheFile(url)

    private fun fileName(url: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(url.toByteArray())
        val name = digest.joinToString("") { "%02x".format(it) }
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        return if (extension.isNullOrEmpty() || extension.length > 4) name else "$name.$extension"
    }
}
