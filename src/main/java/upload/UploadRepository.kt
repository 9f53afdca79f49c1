package upload

import android.os.SystemClock
import app.oss.OssResponse
import app.oss.OssTracker
import qk.l

abstract class UploadRepository {

    companion object {
        fun upload(
            filePath: String,
            metadata: String?,
            bucketName: String,
            absolutePath: String
        ): l<OssResponse> {
            // Taken when upload() is called, not on subscription, so tracked durations include any
            // wait before subscribing.
            val start = SystemClock.elapsedRealtime()
            // A new CloudUploader is created for every call, and each tracking event is tagged
            // "google".
            return l.v0(CloudUploader())
                .g0 { helper ->
                    helper.createUploadObservable(filePath, metadata, bucketName, absolutePath)
                }
                .U {
                    OssTracker.trackUploadStart("google", filePath)
                }
                .O {
                    OssTracker.trackUploadOk("google", start, filePath)
                }
                .R {
                    OssTracker.trackUploadFail("google", it.message, start, filePath)
                }
        }
    }
}
