package app.params

import android.app.Activity
import android.net.Uri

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

    fun register(activity: Activity) {
        started[activity] = activity.intent?.dataString?.let { parse(it) } ?: emptyMap()
    }

    fun unregister(activity: Activity) {
        started.remove(activity)
    }
}
