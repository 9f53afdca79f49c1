package app.util2

import android.net.Uri
import app.favicon.FaviconFetcher
import io.reactivex.rxjava3.core.Observable
import java.util.regex.Pattern

object LinkUtil {
    // Matches http and https links.
    private val URL_PATTERN = Pattern.compile(
        "(https?)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]"
    )

    fun createFaviconObservable(url: String): Observable<String> {
        return Observable.create<String> { emitter ->
            try {
                // get() blocks the subscribing thread until the fetch finishes.
                val f = FaviconFetcher.fetch(url).get()
                emitter.onNext(f.result)
                emitter.onComplete()
            } catch (e: Throwable) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e)
                }
            }
        }
    }

    /**
     * This returns null rather than an empty list when the message is null, empty or has no link.
     */
    fun extractUrls(message: String?): List<String>? {
        if (message.isNullOrEmpty()) {
            return null
        }
        var urls: MutableList<String>? = null
        val matcher = URL_PATTERN.matcher(message)
        while (matcher.find()) {
            urls = urls ?: mutableListOf()
            urls.add(matcher.group())
        }
        return urls
    }

    @JvmStatic
    fun faviconUrl(url: String): String? {
        val uri = Uri.parse(url)
        val schema = uri.scheme
        val host = uri.host
        return if (schema.isNullOrEmpty() || host.isNullOrEmpty()) null else "$schema://$host/favicon.ico"
    }
}
