package app.calllog.media

import android.content.Context
import app.group2.pickPlayableUrl
import json.JsonParser
import app.params.ParamMapReader
import app.system.AppUtils
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.db.ROFileUrl

class CallLogMedia(callLog: CallLog, context: Context) {
    val uid: String = callLog.uid
    var thumbnailHeight = 0
        private set
    var thumbnailWidth = 0
        private set
    var expiryDate = 0L
        private set
    var previewFilePath = ""
        private set
    val mediaType: Int
    var localUri = ""
    var downloadUrl = ""
        private set
    var durationMillis = 0L
        private set

    init {
        // If the content fails to parse, fields keep their defaults; a zero height then always
        // yields type 1 for non-movies.
        JsonParser.fromJson(callLog.content, ROFileUrl::class.java)?.let { ROFileUrl ->
            thumbnailWidth = ROFileUrl.thumbnailWidth
            thumbnailHeight = ROFileUrl.thumbnailHeight
            previewFilePath = ROFileUrl.previewFilePath ?: ""
            expiryDate = ROFileUrl.fileExpiryDate
            // Seconds to milliseconds with the fraction truncated: 2.5 becomes 2500.
            durationMillis = (ROFileUrl.duration * 1000).toLong()
            localUri = ROFileUrl.localUriString ?: ""
            downloadUrl = pickPlayableUrl(ROFileUrl)
        }
        // 3: movie, 2: tall image compared to the screen, 1: any other media
        mediaType = if (callLog.type == "Movie") {
            3
        } else {
            // Tall-image test: taller than wide, over 212.8 high, and height/width above 1.33 ×
            // secondary/primary. Example: 300×900 with primary 1920 and secondary 1080 gives
            // 430,920 < 1,728,000, so type 2.
            if (thumbnailHeight > thumbnailWidth && thumbnailHeight > 212.8 && thumbnailWidth * AppUtils.getSecondarySize(context) * 1.33 < thumbnailHeight * AppUtils.getPrimarySize(context)) {
                2
            } else {
                1
            }
        }
    }

    // The names that CallLogMediaViewer reads: the media type (1 image, 2 tall image, 3 movie), the
    // remote URL, the preview file and the thumbnail size that the page is fitted to.
    val type: Int get() = mediaType
    val remoteUrl: String get() = downloadUrl
    val thumbUri: String get() = previewFilePath
    val width: Int get() = thumbnailWidth
    val height: Int get() = thumbnailHeight

    // The sender's uid that an encrypted file is fetched with, and the expiry time of the file.
    val fileToken: String get() = uid
    val expireTime: Long get() = expiryDate

    fun getPlayableUri(): String {
        // A non-empty local URI wins; otherwise the remote URL is used.
        return localUri.ifEmpty { downloadUrl }
    }

    fun getResolvedUrl(): String {
        return ParamMapReader.resolveUrl(downloadUrl)
    }
}
