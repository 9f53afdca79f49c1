package app.oss

import android.webkit.URLUtil
import app.image.EncryptedUriCache
import java.util.Locale
import java.util.regex.Pattern

fun String?.normalizeUrl(): String {
    val result = this ?: return ""
    if (result.isEmpty() || EncryptedUriCache.isEncryptedUri(result)) return result
    val lowCaseUrl = result.lowercase(Locale.US)
    var url = result

    if (!lowCaseUrl.startsWith("android.resource") && !URLUtil.isNetworkUrl(result)) {
        // A matching host without a scheme gets https prepended
        val split = result.split("/")
        if (split.size > 1 && Pattern.compile("[^:]+sampleapp[^:]+").matcher(split[0]).matches()) {
            url = "https://$result"
        } else {
            url = URLUtil.guessUrl(result)
        }
    }
    return url
}

/** The same normalization called with the url as an argument (the image loader's form). */
@JvmName("normalizeUrlOf")
fun normalizeUrl(url: String?): String = url.normalizeUrl()
