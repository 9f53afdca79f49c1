package app.media

import app.image.EncryptedUriCache

/**
 * The encrypted:// form of a file's url, which the image loader fetches and decrypts.
 */
object EncryptedUri {
    @JvmStatic
    fun from(url: String): String =
        if (EncryptedUriCache.isEncryptedUri(url)) url else EncryptedUriCache.toEncryptedUri(url)
}
