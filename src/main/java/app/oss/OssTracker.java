/*
 * Reports file upload and download events to EventTracker as key/value pairs and mirrors most of
 * them to LogUtil under one tag. A transfer calls a start method and later an ok or fail method
 * with the startTime it captured. That startTime must come from SystemClock.elapsedRealtime,
 * because the result methods subtract it from that same clock. Result events derive a duration in
 * seconds and an average speed from the elapsed time and from the file at filePath, read when the
 * result is sent. Every event carries "from" set to "unknown".
 */
package app.oss;

import android.os.SystemClock;

import java.math.BigDecimal;

import app.analytics.events.EventTracker;

import app.util2.FileUtils;
import app.util2.LogUtil;

public abstract class OssTracker {
    /**
     * Prefixes every LogUtil.debug and LogUtil.error line in this class. The retry methods don't
     * log through it.
     */
    private static final String TAG = "JTOSSTracker";

    public static void trackUploadStart(String type, String filePath) {
        // The size label is computed once, so the debug line and the event show the same value.
        String fileSize = FileUtils.getFileSizeLabel(filePath);
        LogUtil.debug(TAG, "uploadStart"
                + ", type=" + type
                + ", filePath=" + filePath
                + ", fileSize=" + fileSize);

        EventTracker.trackWithPairs("fileUpload", "type", type,
                "fileType", FileUtils.getFileExtension(filePath),
                "size", fileSize,
                "from", "unknown");
    }

    /**
     * Retry outcomes go to a different event name from first-attempt results and carry no timing
     * or file fields.
     */
    public static void trackUploadRetryFail(String type, String error) {
        EventTracker.trackWithPairs("fileUploadRetryResult", "type", type,
                "result", "fail",
                "error", error);

    }

    public static void trackUploadRetryOk(String type, String filePath) {
        EventTracker.trackWithPairs("fileUploadRetryResult", "type", type,
                "result", "ok",
                "error", filePath);

        // Besides the event, writes a quiet log entry that passes the same fixed text as both
        // arguments.
        LogUtil.logQuiet("file_upload_retry_ok", "file_upload_retry_ok");
    }

    public static void trackUploadFail(String type, String error, long startTime, String filePath) {
        LogUtil.error(TAG, "uploadFail"
                + ", type=" + type
                + ", filePath=" + filePath
                + ", error=" + error);
        // Elapsed milliseconds since startTime. If the difference is negative, the speed is set to
        // 0, but the duration string still comes out negative.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        // A zero duration would give an infinite or NaN speed, which BigDecimal rejects
        int averageVelocity = costTime > 0 ? (int) new BigDecimal(FileUtils.getFileSizeKb(filePath) * 1000 / costTime).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() : 0;
        // Duration in seconds to one decimal, rounded half up. For example, 1250 ms becomes 1.25
        // and then 1.3, and 4000 ms becomes 4.0.
        String costTimeString = String.valueOf(BigDecimal.valueOf((double)costTime / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        // The unit is appended as text, so the event holds values such as "512kb/s", or "0kb/s"
        // when no time elapsed.
        String averageVelocityString = averageVelocity + "kb/s";
        String fileTypeString = FileUtils.getFileExtension(filePath);
        String sizeString = FileUtils.getFileSizeLabel(filePath);

        // Failure results carry the error text alongside the same timing and file fields that
        // trackUploadOk sends.
        EventTracker.trackWithPairs("fileUploadResult", "type", type,
                "result", "fail",
                "error", error,
                "duration", costTimeString,
                "averageVelocity", averageVelocityString,
                "fileType", fileTypeString,
                "size", sizeString,
                "from", "unknown");
    }

    public static void trackUploadOk(String type, long startTime, String filePath) {
        LogUtil.debug(TAG, "uploadOk"
                + ", type=" + type
                + ", filePath=" + filePath);
        // Same timing and speed computation as trackUploadFail. The two differ only in log level,
        // the result value and the missing error pair.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        // A zero duration would give an infinite or NaN speed, which BigDecimal rejects
        int averageVelocity = costTime > 0 ? (int) new BigDecimal(FileUtils.getFileSizeKb(filePath) * 1000 / costTime).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() : 0;
        String costTimeString = String.valueOf(BigDecimal.valueOf((double)costTime / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        String averageVelocityString = averageVelocity + "kb/s";
        String fileTypeString = FileUtils.getFileExtension(filePath);
        String sizeString = FileUtils.getFileSizeLabel(filePath);

        EventTracker.trackWithPairs("fileUploadResult", "type", type,
                "result", "ok",
                "duration", costTimeString,
                "averageVelocity", averageVelocityString,
                "fileType", fileTypeString,
                "size", sizeString,
                "from", "unknown");
    }

    /**
     * Only type and file extension reach the event. The url and save path appear only in the debug
     * log, and no size is sent.
     */
    public static void trackDownloadStart(String type, String url, String saveFilePath) {
        LogUtil.debug(TAG, "downloadStart"
                + ", type=" + type
                + ", url=" + url
                + ", saveFilePath=" + saveFilePath);

        EventTracker.trackWithPairs("fileDownload", "type", type,
                "fileType", FileUtils.getFileExtension(saveFilePath),
                "from", "unknown");
    }

    public static void trackDownloadFail(String type, String url, String error, long startTime, String filePath) {
        LogUtil.error(TAG, "downloadFail"
                + ", type=" + type
                + ", url=" + url
                + ", error=" + error);
        // Timing, speed and size are taken from filePath when this runs. The url is logged but is
        // not part of the event.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        // A zero duration would give an infinite or NaN speed, which BigDecimal rejects
        int averageVelocity = costTime > 0 ? (int) new BigDecimal(FileUtils.getFileSizeKb(filePath) * 1000 / costTime).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() : 0;
        String costTimeString = String.valueOf(BigDecimal.valueOf((double)costTime / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        String averageVelocityString = averageVelocity + "kb/s";
        String fileTypeString = FileUtils.getFileExtension(filePath);
        String sizeString = FileUtils.getFileSizeLabel(filePath);

        EventTracker.trackWithPairs("fileDownloadResult", "type", type,
                "result", "fail",
                "error", error,
                "duration", costTimeString,
                "size", sizeString,
                "averageVelocity", averageVelocityString,
                "fileType", fileTypeString,
                "from", "unknown");
    }

    public static void trackDownloadOk(String type, String url, long startTime, String filePath) {
        LogUtil.debug(TAG, "downloadOk"
                + ", type=" + type
                + ", url=" + url);
        // Same derivation as trackDownloadFail, without an error pair and with the log at debug
        // level.
        long costTime = SystemClock.elapsedRealtime() - startTime;
        // A zero duration would give an infinite or NaN speed, which BigDecimal rejects
        int averageVelocity = costTime > 0 ? (int) new BigDecimal(FileUtils.getFileSizeKb(filePath) * 1000 / costTime).setScale(0, BigDecimal.ROUND_HALF_UP).doubleValue() : 0;
        String costTimeString = String.valueOf(BigDecimal.valueOf((double)costTime / 1000).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
        String averageVelocityString = averageVelocity + "kb/s";
        String fileTypeString = FileUtils.getFileExtension(filePath);
        String sizeString = FileUtils.getFileSizeLabel(filePath);

        EventTracker.trackWithPairs("fileDownloadResult", "type", type,
                "result", "ok",
                "duration", costTimeString,
                "size", sizeString,
                "averageVelocity", averageVelocityString,
                "fileType", fileTypeString,
                "from", "unknown");
    }
}
