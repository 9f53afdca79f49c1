/*
 * Wraps a CloudUploader upload with tracking under the "google" label: the start is logged on
 * subscribe, and success or failure is logged with the time elapsed since the call. Each call
 * builds a fresh uploader and Observable, so uploads share nothing.
 */
package upload

import android.os.SystemClock
import app.oss.OssResponse
import app.oss.OssTracker
import io.reactivex.rxjava3.core.Observable

abstract class UploadRepository {

    companion object {
        fun upload(
            filePath: String,
            metadata: String?,
            bucketName: String,
            absolutePath: String
        ): Observable<OssResponse> {
            // Taken when upload is called, not on subscribe, so a delayed subscription adds its
            // wait to the tracked durations.
            val start = SystemClock.elapsedRealtime()
            return Observable.just(CloudUploader())
                .flatMap { helper ->
                    helper.createUploadObservable(filePath, metadata, bucketName, absolutePath)
                }
                .doOnSubscribe {
                    OssTracker.trackUploadStart("google", filePath)
                }
                .doOnComplete {
                    OssTracker.trackUploadOk("google", start, filePath)
                }
                .doOnError {
                    OssTracker.trackUploadFail("google", it.message, start, filePath)
                }
        }
    }
}
