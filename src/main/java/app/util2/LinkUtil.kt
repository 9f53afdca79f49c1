/*
 * Finds http and https links in text and fetches page details for them. extractUrls collects regex
 * matches, and faviconUrl builds a root favicon path from scheme and host. createFaviconObservable
 * and fetchTitle wrap blocking network work in Observables that run on whatever thread subscribes.
 */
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
        // get() blocks until the fetch finishes; an error is passed on only while the subscriber
        // is still attached.
        return Observable.create<String> { emitter ->
            try {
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

    fun extractUrls(message: String?): List<String>? {
        // Returns null, not an empty list, both for empty input and when nothing matches, so
        // callers must handle null.
        if (message.isNullOrEmpty()) {
            return null
        }
        var urls: MutableList<String>? = null
        val matcher = URL_PATTERN.matcher(message)
        while (matcher.find()) {
            urls = urls ?: mutableListOf()
            // The pattern's last character class excludes '.', ',', '!', '?', ';' and ':', so
            // trailing punctuation after a link is left out of the match.
            urls.add(matcher.group())
        }
        return urls
    }

    /** faviconUrl under the name that the moment link uses; empty when the url has no host. */
    fun getIconUrl(url: String?): String = url?.let { faviconUrl(it) } ?: ""

    private val TITLE_PATTERN = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE)

    /** The page's title text (empty when it has none); runs on the subscribing thread. */
    fun fetchTitle(url: String?): Observable<String> = Observable.fromCallable {
        // A null or malformed url fails inside fromCallable and reaches the subscriber through
        // onError.
        val connection = java.net.URL(url).openConnection() as java.net.HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        val html = try {
            // The whole body is read into memory before the title search; the finally block
            // disconnects even when reading throws.
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        val matcher = TITLE_PATTERN.matcher(html)
        // Html.fromHtml decodes entities such as &amp; in the title text before it is trimmed.
        if (matcher.find()) android.text.Html.fromHtml(matcher.group(1), 0).toString().trim() else ""
    }

    @JvmStatic
    fun faviconUrl(url: String): String? {
        val uri = Uri.parse(url)
        val schema = uri.scheme
        val host = uri.host
        // Only scheme and host are kept, so path, query and port are dropped. A string without a
        // scheme or host, such as a bare word, gives null.
        return if (schema.isNullOrEmpty() || host.isNullOrEmpty()) null else "$schema://$host/favicon.ico"
    }
}
