/*
 * Downloads a URL to a local file through the image loader's HTTP client and reports progress on
 * an Rx observable. The instance downloadFile wraps the companion method in Observable.create, and
 * the request is enqueued asynchronously. DownloadCallback writes the body to filePath in
 * 2048-byte chunks. It emits percentage OssResponse items while the length is known, then an
 * OssResponse carrying the path, then completion. HTTP failures become an ErrorCodeException with
 * the response code and a message.
 */
package app.download

import app.errors.ErrorCodeException
import app.image.ImageLoader
import app.oss.OssResponse
import app.oss.UploadChannels
import com.zenrimex.cyvabex.JTApp
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

class RemoteFileDownloader : UploadChannels() {

    private class DownloadCallback(
        private val emitter: ObservableEmitter<Any>,
        private val filePath: String
    ) : Callback {

        override fun onFailure(call: Call, e: IOException) {
            if (!emitter.isDisposed) {
                emitter.onError(ErrorCodeException(e))
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (!response.isSuccessful) {
                if (!emitter.isDisposed) {
                    // Takes the "Message" field of a JSON error body; a blank body, non-JSON text
                    // or a missing field gives "", and then the HTTP status message is used.
                    val responseText = runCatching {
                        (response.body?.string()?.takeIf { it.isNotBlank() }
                            ?.let { JSONObject(it).optString("Message") }) ?: ""
                    }.getOrElse { "" }

                    val errorMessage = responseText.ifEmpty { response.message }
                    emitter.onError(ErrorCodeException(response.code, errorMessage))
                }
                response.close()
                return
            }

            var input: InputStream? = null
            var output: FileOutputStream? = null
            runCatching {
                val body = response.body!!
                val stream = body.byteStream()
                input = stream
                // contentLength is -1 when the length is unknown; then no progress items are sent,
                // only the final path.
                val total = body.contentLength()
                val fileStream = FileOutputStream(filePath)
                output = fileStream

                var readBytes = 0
                val chunk = ByteArray(2048)
                while (true) {
                    val count = stream.read(chunk)
                    if (count == -1) break
                    fileStream.write(chunk, 0, count)
                    readBytes += count
                    // Example: 1024 of 4096 bytes read gives 1.0f * 1024 / 4096 * 100 = 25; the
                    // float factor keeps integer division from rounding this to 0.
                    if (total > 0) emitter.onNext(OssResponse((1.0f * readBytes / total * 100).toInt()))
                }

                fileStream.flush()
                emitter.onNext(OssResponse(filePath))
                emitter.onComplete()
            }.onFailure {
                // Any failure while reading or writing, including a null body, reaches the
                // subscriber as an ErrorCodeException.
                if (!emitter.isDisposed) emitter.onError(ErrorCodeException(it))
            }.also {
                runCatching { input?.close() }
                runCatching { output?.close() }
            }
        }
    }

    companion object {
        private fun getDownloader() = DownloaderHolder.downloaderInstance

        fun getInstance() = getDownloader()

        fun downloadFile(url: String, filePath: String, emitter: ObservableEmitter<Any>) {
            val request = Request.Builder().url(url).build()
            ImageLoader.getInstance(JTApp.context).getHttpClient()
                .newCall(request)
                .enqueue(DownloadCallback(emitter, filePath))
        }
    }

    /**
     * The holder creates the single instance on first access, when getInstance is first called.
     */
    private object DownloaderHolder {
        val downloaderInstance = RemoteFileDownloader()
    }

    fun downloadFile(url: String, filePath: String): Observable<Any> {
        // Each subscription enqueues its own request.
        return Observable.create<Any> { emitter -> downloadFile(url, filePath, emitter) }
    }
}
