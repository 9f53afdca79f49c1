package app.params

import android.app.Activity
import android.net.Uri
import app.oss.normalizeUrl

/**
 * Reads the query parameters of links. The parameters of the link that opened each started
 * screen are kept while the screen is started.
 */
object ParamMapReader {

    @JvmField
    val instance: ParamMapReader = this

    private val started = LinkedHashMap<Activity, Map<String, String>>()

    /**
     * The query parameters of [url], in their order; a repeated name keeps its last value.
     */
    fun parse(url: String): Map<String, String> {
        val uri = Uri.parse(url)
        if (uri.isOpaque) return emptyMap()
        val params = LinkedHashMap<String, String>()
        for (name in uri.queryParameterNames) {
            params[name] = uri.getQueryParameters(name).lastOrNull() ?: ""
        }
        return params
    }

    /**
     * The key that a media URI is tracked under while it loads: the normalized URL, without the
     * fromUid parameter that an encrypted file is fetched with.
     */
    fun keyOf(uri: String): String = normalizeUrl(uri.substringBefore("?fromUid="))

    /** [keyOf] under the name the media viewers call. */
    fun resolveUrl(url: String): String = keyOf(url)

    fun register(activity: Activity) {
        started[activity] = activity.intent?.dataString?.let { parse(it) } ?: emptyMap()
    }

    fun unregister(activity: Activity) {
        started.remove(activity)
    }
}
