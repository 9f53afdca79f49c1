package tc

/**
 * Where the app's HTTP back end is: the cyvabex.server setting, a system property or else the
 * CYVABEX_SERVER environment variable, e.g. http://127.0.0.1:40123 for the back-end stand-in
 * (standin.backend.BackendServer). It is read on each use; unset, the app has no back end.
 */
object ServerConfig {
    const val SETTING = "cyvabex.server"

    val BASE_URL: String
        get() = System.getProperty(SETTING) ?: System.getenv("CYVABEX_SERVER") ?: ""

    /** Where the app's own web pages are (rate us, stickers, ...): the cyvabex.web setting, else the app's site. */
    const val WEB_SETTING = "cyvabex.web"

    val WEB_URL: String
        get() = System.getProperty(WEB_SETTING) ?: "https://vendor.example"

    /**
     * Where the GIF search service is (GiphyClient asks its v1/gifs/ trending and search): the cyvabex.gif
     * setting, e.g. the back-end stand-in's URL, else GIPHY's API.
     */
    const val GIF_SETTING = "cyvabex.gif"

    val GIF_URL: String
        get() = System.getProperty(GIF_SETTING) ?: "https://api.giphy.com"
}
