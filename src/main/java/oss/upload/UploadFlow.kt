/*
 * Wraps an OssUploader upload in an Observable that records start, success and failure with
 * OssTracker under the "aliyun" channel. createUpload passes its arguments unchanged to a new
 * OssUploader through flatMap, so progress and URL responses pass straight through to the
 * subscriber.
 */
package oss.upload

import android.os.SystemClock
import app.oss.OssResponse
import app.oss.OssTracker
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable

abstract class UploadFlow {
    companion object {
        fun createUpload(
            filePath: String, contentType: String?, endPoint: String,
            accessKeyId: String, secretKeyId: String, securityToken: String,
            bucketName: String, absolutePath: String
        ): Observable<OssResponse> {
            // Taken when createUpload is called, not at subscription, so the durations reported on
            // completion or error count from this point.
            val start = SystemClock.elapsedRealtime()
            return Observable.just(OssUploader())
                .flatMap {
                    uploadWith(
                        filePath,
                        contentType,
                        endPoint,
                        accessKeyId,
                        secretKeyId,
                        securityToken,
                        bucketName,
                        absolutePath,
                        it
                    )
                }
                .doOnSubscribe { logStart(filePath, it) }
                .doOnComplete { logSuccess(start, filePath) }
                .doOnError { logFailure(start, filePath, it) }
        }

        private fun uploadWith(
            filePath: String,
            contentType: String?,
            endPoint: String,
            accessKeyId: String,
            secretKeyId: String,
            securityToken: String,
            bucketName: String,
            absolutePath: String,
            helper: OssUploader
        ) = helper.upload(filePath, contentType, endPoint, accessKeyId, secretKeyId, securityToken, bucketName, absolutePath)

        /**
         * The disposable is ignored; the start is logged once per subscription.
         */
        private fun logStart(filePath: String, disposable: Disposable) = OssTracker.trackUploadStart("aliyun", filePath)

        private fun logSuccess(startTime: Long, filePath: String) = OssTracker.trackUploadOk("aliyun", startTime, filePath)

        private fun logFailure(startTime: Long, filePath: String, throwable: Throwable) = OssTracker.trackUploadFail("aliyun", throwable.message, startTime, filePath)
    }
}
