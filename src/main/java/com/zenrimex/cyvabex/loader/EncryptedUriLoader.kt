/*
 * Glide model loader for string URIs that EncryptedUriCache marks as encrypted. Glide calls
 * handles to pick this loader, then buildLoadData pairs a cache key with an OkHttpImageFetcher
 * that uses the shared Call.Factory. Factory builds each loader with the same client.
 */
package com.zenrimex.cyvabex.loader

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey
import app.image.EncryptedUriCache
import app.image.OkHttpImageFetcher
import okhttp3.Call
import java.io.InputStream

class EncryptedUriLoader(
    private val client: Call.Factory
) : ModelLoader<String, InputStream?> {

    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream?> {
        // The fetcher receives the full model, suffix included, while only the cache key is
        // shortened, so requests differing only after "?fromUid=" share one cache entry.
        return ModelLoader.LoadData(
            stripFromUid(model), OkHttpImageFetcher(client, model)
        )
    }

    override fun handles(model: String): Boolean {
        return EncryptedUriCache.isEncryptedUri(model)
    }

    // The cache key of a handled URI leaves out its "?fromUid=" suffix.
    private fun stripFromUid(url: String): ObjectKey {
        if (!EncryptedUriCache.isEncryptedUri(url)) {
            return ObjectKey(url)
        }
        val index = url.indexOf("?fromUid=")
        return if (index != -1) {
            // For example, "abc?fromUid=7" yields the key "abc".
            ObjectKey(url.substring(0, index))
        } else {
            ObjectKey(url)
        }
    }

    class Factory(
        private val client: Call.Factory
    ) : ModelLoaderFactory<String, InputStream?> {

        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, InputStream?> {
            return EncryptedUriLoader(client)
        }

        /**
         * The client is passed in from outside, so there is nothing to release here.
         */
        override fun teardown() {
            /* do nothing */
        }
    }
}
