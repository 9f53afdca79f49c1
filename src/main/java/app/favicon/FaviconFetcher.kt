package app.favicon

import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.regex.Pattern

/**
 * Finds the icon of a web page: the href of the page's first `<link rel="...icon...">`, made
 * absolute against the page, or else /favicon.ico at the page's host.
 */
object FaviconFetcher {

    /** What a fetch gives: [result] is the icon's absolute URL. */
    class Favicon(val result: String)

    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val LINK_PATTERN = Pattern.compile("<link\\b[^>]*>", Pattern.CASE_INSENSITIVE)
    private val REL_PATTERN = Pattern.compile("\\brel\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
    private val HREF_PATTERN = Pattern.compile("\\bhref\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)

    /** Runs the lookup on a background thread; get() on the future throws what the lookup threw. */
    @JvmStatic
    fun fetch(url: String): Future<Favicon> = executor.submit(Callable { Favicon(find(url)) })

    private fun find(url: String): String {
        val page = URL(url)
        val connection = page.openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        val html = try {
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
        return findIconHref(html)?.let { URL(connection.url, it).toString() }
            ?: URL(page, "/favicon.ico").toString()
    }

    /** The href of the first link element whose rel names an icon, or null. */
    @JvmStatic
    fun findIconHref(html: String): String? {
        val links = LINK_PATTERN.matcher(html)
        while (links.find()) {
            val tag = links.group()
            val rel = REL_PATTERN.matcher(tag)
            if (rel.find() && rel.group(1).split(Regex("\\s+")).any { it.equals("icon", true) }) {
                val href = HREF_PATTERN.matcher(tag)
                if (href.find() && href.group(1).isNotBlank()) return href.group(1)
            }
        }
        return null
    }
}
