/*
 * Uploads a local file to an OSS bucket as an RxJava Observable of OssResponse values. It emits
 * progress percentages while the transfer runs, then one response carrying the object's https URL,
 * then completes. upload defers all work to subscription, where putObject builds the request,
 * attaches MD5 and content-type metadata, takes a client from OssClientProvider and starts an
 * async put. PutCallback turns the SDK's completion callbacks into emitter events, and disposing
 * the subscription cancels the running task.
 */
package oss.upload

import app.oss.OssAdException
import app.oss.OssResponse
import app.oss.UploadChannels
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import java.io.IOException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter

class OssUploader : UploadChannels() {
    fun upload(filePath: String, contentType: String?, endPoint: String,
               accessKeyId: String, secretKeyId: String, securityToken: String,
               bucketName: String, absolutePath: String
    ): Observable<OssResponse> {
        // Nothing is sent until subscription, and each subscriber starts its own separate upload
        // of the same file.
        return Observable.create {
            putObject(bucketName, absolutePath, filePath, endPoint, accessKeyId, secretKeyId, securityToken, contentType, it)
        }
    }

    companion object {
        /**
         * Uses virtual-hosted style, with the bucket as a subdomain of the endpoint. absolutePath
         * is appended as given without encoding, so a leading slash in it yields a double slash.
         */
        fun buildObjectUrl(endPoint: String, bucketName: String, absolutePath: String): String {
            return "https://" + bucketName + "." + endPoint + "/" + absolutePath
        }

        private fun putObject(bucketName: String, absolutePath: String, filePath: String,
                              endPoint: String, accessKeyId: String, secretKeyId: String, securityToken: String,
                              contentType: String?, emitter: ObservableEmitter<OssResponse>) {
            val put = PutObjectRequest(bucketName, absolutePath, filePath)
            // Metadata is assigned only after the MD5 step succeeds. If reading the file throws
            // IOException, the request goes out with no metadata at all, including no content
            // type.
            try {
                val meta = ObjectMetadata()
                meta.contentMD5 = BinaryUtil.calculateBase64Md5(filePath)
                if (!contentType.isNullOrEmpty()) {
                    meta.contentType = contentType
                }
                put.metadata = meta
            } catch (ignored: IOException) {
            }
            put.progressCallback = OSSProgressCallback<PutObjectRequest> { progressRequest, currentSize, totalSize ->
                onProgress(emitter, progressRequest, currentSize, totalSize)
            }
            val client = OssClientProvider.getClient(endPoint, accessKeyId, secretKeyId, securityToken)
            val task = client.asyncPutObject(put, PutCallback(emitter, endPoint, bucketName, absolutePath))
            // Registered after the task starts, so disposing the Observable cancels the in-flight
            // put.
            emitter.setCancellable { task.cancel() }
        }

        private class PutCallback(private val emitter: ObservableEmitter<OssResponse>,
                                  private val endPoint: String, private val bucketName: String, private val absolutePath: String):
            OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            /**
             * Emits the URL-carrying response and then completes; no further progress values
             * should follow.
             */
            private fun handleSuccess(request: PutObjectRequest, result: PutObjectResult) {
                emitter.onNext(OssResponse(buildObjectUrl(endPoint, bucketName, absolutePath)))
                emitter.onComplete()
            }

            private fun handleFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                // Failures arriving after disposal are dropped, because onError on a disposed
                // emitter would send the error to RxJava's global error handler instead of a
                // subscriber.
                if (emitter.isDisposed) {
                    return
                }
                // A client exception takes precedence when both are present. Client errors get
                // code -142 with only the message, and service errors get -143 with the error
                // code, message and HTTP status.
                val error = when {
                    clientException != null -> OssAdException(-142, "message=" + clientException.message)
                    serviceException != null -> OssAdException(-143,
                        "errorCode=" + serviceException.errorCode + ", message=" + serviceException.message + ", statusCode=" + serviceException.statusCode)
                    else -> OssAdException("unknown error")
                }
                emitter.onError(error)
            }

            override fun onSuccess(request: PutObjectRequest, result: PutObjectResult) {
                handleSuccess(request, result)
            }

            override fun onFailure(request: PutObjectRequest, clientExcepion: ClientException?, serviceException: ServiceException?) {
                handleFailure(request, clientExcepion, serviceException)
            }
        }

        private fun onProgress(emitter: ObservableEmitter<OssResponse>, progressRequest: PutObjectRequest, currentSize: Long, totalSize: Long) {
            // A non-positive total, such as an unknown size, would divide by zero, so such updates
            // are skipped. For example, 512 of 2048 bytes gives 51200 / 2048 = 25; the multiply is
            // done in Long before toInt.
            if (totalSize <= 0) {
                return
            }
            emitter.onNext(OssResponse(((currentSize * 100) / totalSize).toInt()))
        }
    }
}
