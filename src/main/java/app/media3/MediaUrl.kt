package app.media3

import app.image.EncryptedUriCache
import com.zenrimex.cyvabex.db.ROFileUrl

/**
 * 返回可用地址：本地地址不为空时直接使用，否则由 url 转换得到。
 */
fun MomentMedia.getPlayableUrl(): String {
    var url = localUri ?: ""
    if (url.isEmpty()) {
        // A null or empty localUri both fall back to the converted remote url.
        url = EncryptedUriCache.toEncryptedUri(this.url)
    }
    return url
}

/**
 * 转化为 [ROFileUrl]。
 */
fun MomentMedia.toROFileUrl(): ROFileUrl {
    // Target names differ from source: length takes duration, duration takes startTime. The md5
    // stays empty until the upload computes it.
    val r = ROFileUrl()
    r.encryptedUrl = url
    r.localUriString = localUri
    r.width = width
    r.height = height
    r.length = duration
    r.duration = startTime
    r.md5 = md5
    r.suffix = mimeType
    return r
}
