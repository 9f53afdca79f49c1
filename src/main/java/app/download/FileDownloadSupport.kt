/*
 * Wraps RemoteFileDownloader's download with OssTracker events on the "http" channel: start,
 * success with elapsed time, and failure with the message.
 */
package app.download

import android.os.SystemClock
import app.oss.OssTracker
import io.reactivex.rxjava3.core.Observable

abstract class FileDownloadSupport {

    companion object HttpDownloadTracker {
        fun download(url: String, filePath: String): Observable<Any> {
            // The start time is taken when download() is called, not on subscription.
            val startTime = SystemClock.elapsedRealtime()
            return RemoteFileDownloader.getInstance().downloadFile(url, filePath)
                .doOnSubscribe {
                    OssTracker.trackDownloadStart("http", url, filePath)
                }
                .doOnComplete {
                    OssTracker.trackDownloadOk("http", url, startTime, filePath)
                }
                .doOnError {
                    OssTracker.trackDownloadFail("http", url, it.message, startTime, filePath)
                }
        }
    }
}
