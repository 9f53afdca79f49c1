/*
 * Fetches image bytes for Glide, first from a local file recorded in EncryptedUriCache and
 * otherwise through OkHttp from a URL that ApiClientHelper builds. loadData marks the uri's key as
 * pending in PendingKeyTracker. It then either hands over a file stream at once or enqueues a
 * call, whose onResponse or onFailure reports back to Glide and clears the key. cancel aborts the
 * queued call, and cleanup closes whichever stream and body were opened.
 */
package app.image

import app.group.PendingKeyTracker
import app.params.ParamMapReader
import com.bumptech.glide.Priority
import com.bumptech.glide.load.data.DataFetcher
import com.zenrimex.cyvabex.http.ApiClientHelper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.closeQuietly
import org.json.JSONObject
import com.bumptech.glide.load.HttpException
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

internal class OkHttpImageFetcher(
    private val client: Call.Factory,
    private val uri: String
) : DataFetcher<InputStream>, Callback {
    /**
     * Volatile because cancel() can run on another thread than loadData(), which sets this
     * before enqueue.
     */
    @Volatile
    private var call: Call? = null
    /**
     * Set only on the network path, just before enqueue. cleanup nulls it, so a late OkHttp
     * callback reports to nobody.
     */
    private var callback: DataFetcher.DataCallback<in InputStream>? = null
    /**
     * Holds either the cached FileInputStream or the response stream, whichever was handed to
     * Glide.
     */
    private var inputStream: InputStream? = null
    private var responseBody: ResponseBody? = null

    override fun getDataClass(): Class<InputStream> {
        return InputStream::class.java
    }

    override fun getDataSource(): com.bumptech.glide.load.DataSource {
        // Reports REMOTE even when loadData served the EncryptedUriCache file.
        return com.bumptech.glide.load.DataSource.REMOTE
    }

    override fun cleanup() {
        inputStream
            ?.let { stream -> stream.closeQuietly() }
        responseBody
            ?.let { body -> body.closeQuietly() }
        callback = null
    }

    override fun onFailure(call: Call, e: IOException) {
        callback?.onLoadFailed(e)
        // onFailure and onResponse both untrack the key, so every network load clears it once,
        // including a cancelled call.
        PendingKeyTracker.untrack(ParamMapReader.keyOf(uri))
    }

    override fun cancel() {
        call
            ?.let { call -> call.cancel() }
    }

    override fun onResponse(call: Call, response: Response) {
        responseBody = response.body
        if (response.isSuccessful) {
            val responseBody = this.responseBody
            // contentLength() is -1 when the server sends no length.
            val contentLength = responseBody!!.contentLength()
            // The stream stays open after this returns, and cleanup closes it together with the
            // body.
            val stream = com.bumptech.glide.util.ContentLengthInputStream.obtain(this.responseBody!!.byteStream(), contentLength)
            inputStream = stream
            callback?.onDataReady(stream)
        } else {
            // 优先取 body 中的 Message 字段作为错误信息
            val listEntity: String? = response.body?.string()

            var errorMessage: String = try {
                // A body that is not a JSON object throws and yields an empty message, and
                // optString returns "" when Message is absent.
                if (listEntity.isNullOrEmpty()) "" else JSONObject(listEntity).optString("Message")
            } catch (_: Throwable) {
                ""
            }

            if (errorMessage.isEmpty()) {
                // Falls back to the raw body text, or to response.message when the body is empty.
                errorMessage = if (listEntity.isNullOrEmpty()) response.message else listEntity
            }

            // For example, a body of {"Message":"expired"} with code 403 gives
            // HttpException("expired", 403).
            callback?.onLoadFailed(
                HttpException(
                    errorMessage, response.code
                )
            )
        }
        PendingKeyTracker.untrack(ParamMapReader.keyOf(uri))
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
        PendingKeyTracker.track(ParamMapReader.keyOf(uri))
        val cachedFilePath = EncryptedUriCache.getFilePath(uri)
        if (cachedFilePath != null) {
            val file = File(cachedFilePath)
            // File.length() is 0 for a missing file, so a missing or empty entry falls through to
            // the network.
            if (file.length() > 0) {
                val stream = FileInputStream(file)
                inputStream = stream
                callback.onDataReady(stream)
                PendingKeyTracker.untrack(ParamMapReader.keyOf(uri))
                return
            }
        }

        val url = EncryptedUriCache.stripEncryptedPrefix(uri)

        // The check ignores case, so "clip.MP4" gets a video cover URL and anything else gets a
        // file URL.
        val isVideo = url.endsWith(".mp4", ignoreCase = true)
        val realUrl = if (isVideo) {
            ApiClientHelper.getInstance().getOSSVideoCoverUrl(url)
        } else {
            ApiClientHelper.getInstance().getOSSFileUrl(url)
        }

        val request = Request.Builder()
            .url(realUrl)
            .build()

        // callback and call are stored before enqueue, so onResponse and cancel can reach them
        // once OkHttp runs on its own thread.
        this.callback = callback
        val call = this.client.newCall(request)
        this.call = call
        call.enqueue(this)
    }
}
