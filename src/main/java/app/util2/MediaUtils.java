/*
 * Builds the app's media locations. These are subfolders of the files dir (the IM cache, share,
 * background, memories) and a "tempcache" folder in the cache dir. Most builders pass the folder
 * through ensureMediaDir, which creates it and drops a ".nomedia" marker, so path getters have
 * disk side effects. Thumbnail and compressed-copy names come from the MD5 of the content, so the
 * same source always maps to the same cache file. Methods that hash content assert they run off
 * the main thread. Trailing methods are plain aliases of the ones above.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.zenrimex.cyvabex.JTApp;
import app.thread.ThreadChecker;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.media.MediaFile;

import codec.IdEncoder;
import app.image.GlideHelper;
import kotlin.io.FilesKt;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

public abstract class MediaUtils {
    /**
     * Deletes the same "tempcache" folder that getTempCacheDir creates, and swallows every error,
     * including a partial delete.
     */
    public static void clearTempCache(Context context) {
        try {
            File dir = new File(context.getCacheDir(), "tempcache");
            if (dir.exists()) {
                FilesKt.deleteRecursively(dir);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Names the file after the current milliseconds, so two calls in the same millisecond return
     * the same path; the file itself is not created.
     */
    @NonNull
    public static String createJsonFilePath() {
        String dir = getImFileCacheDir();
        return dir + File.separator + System.currentTimeMillis() + ".json";
    }

    /**
     * 获取发送图片时，图片在im的存储路径
     *
     * @param prefix    前缀
     * @param imagePath 图片路径
     */
    @NonNull
    public static String getImCacheImagePath(String prefix, String imagePath) {
        return getImFileCacheDir() + File.separator + prefix + FileUtils.getFileName(imagePath) + ".jpg";
    }

    /**
     * 媒体消息的缓存地址，不包含消息id
     */
    @NonNull
    public static String getImCacheFilePath(String filePath) {
        // Only the last path segment is kept, so same-named files from different folders map to
        // one cache path.
        return getImFileCacheDir() + File.separator + FileUtils.getFileName(filePath);
    }

    /**
     * 媒体消息的缓存地址，
     *
     * @param prefix 前缀
     * @param path   完整路径
     */
    @NonNull
    public static String getImCachePathWithPrefix(String prefix, String path) {
        return getImFileCacheDir() + File.separator + prefix + FileUtils.getFileName(path);
    }

    /**
     * getFilesSubDir already returns files/Cache, so the resulting folder is
     * files/Cache/Cache/Share, created with its ".nomedia" marker.
     */
    @NonNull
    public static String getShareCacheDir(Context context) {
        String dir = getFilesSubDir(context, "Cache").getAbsolutePath() + File.separator + "Cache" + File.separator + "Share";
        ensureMediaDir(new File(dir));
        return dir;
    }

    @WorkerThread
    @NonNull
    public static String getShareQrCodePath(Context context) {
        File dir = getFilesSubDir(context, "Cache");
        ensureMediaDir(dir);
        // Underscores are removed from the user id and the rest is parsed as a long, so any other
        // non-digit throws NumberFormatException. The encoded number makes the file name fixed per
        // user.
        String fileName = new IdEncoder("shareQRCode").encode(Long.parseLong(JTProfileManager.getInstance().getUserId().replace("_", "")));
        return dir.getAbsolutePath() + File.separator + fileName + ".png";
    }

    @WorkerThread
    @NonNull
    public static File getTempCacheDir() {
        File dir = new File(JTApp.context.getCacheDir(), "tempcache");
        ensureMediaDir(dir);
        return dir;
    }

    @NonNull
    public static File createTempImageFile() {
        try {
            return File.createTempFile("IMG_", ".jpg", getTempCacheDir());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @WorkerThread
    public static void ensureMediaDir(@NonNull File dir) {
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
            LogUtil.w("MediaUtils", "dir(" + dir.getAbsolutePath() + ") is not a directory, delete it.");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File nomedia = new File(dir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
        } catch (IOException ignored) {
        }
    }

    @WorkerThread
    @NonNull
    public static File getFilesSubDir(Context context, String childName) {
        File subDir = new File(context.getFilesDir(), childName);
        return subDir;
    }

    @NonNull
    public static File getVideoCacheDir() {
        File dir = new File(getImFileCacheDir(), "video");
        ensureMediaDir(dir);
        return dir;
    }

    /**
     * 视频文件名替换扩展名为mp4
     */
    @NonNull
    public static String getMp4Name(String fileName) {
        return FileUtils.getFileNameWithoutExtension(fileName) + ".mp4";
    }

    @NonNull
    public static File getPhotoFile(String fileName) {
        File dir = new File(MediaUtils.getImFileCacheDir(), "photo");
        MediaUtils.ensureMediaDir(dir);
        // The stored name is the MD5 of fileName, not fileName itself.
        File file = new File(dir, CryptoUtils.INSTANCE.md5(fileName));
        return file;
    }

    /**
     * 聊天背景图片文件的存储目录
     */
    @NonNull
    public static File getBackgroundDir(Context context) {
        return getFilesSubDir(context, "background");
    }

    /**
     * 聊天背景图片拷贝后的路径
     */
    @WorkerThread
    public static String getBackgroundImagePath(Context context, Uri uri) {
        File dir = getBackgroundDir(context);
        ensureMediaDir(dir);
        String name = FileUtils.getFileNameWithoutExtension(uri.toString()) + ".jpg";
        return new File(dir, name).getAbsolutePath();
    }

    @NonNull
    public static String getBackgroundFilePath(Context context, String origin) {
        File dir = getBackgroundDir(context);
        ensureMediaDir(dir);
        return new File(dir, FileUtils.getFileName(origin)).getAbsolutePath();
    }

    /**
     * im消息文件的缓存目录
     */
    @NonNull
    public static String getImFileCacheDir() {
        File dir = getFilesSubDir(JTApp.context, "imfilecache");
        ensureMediaDir(dir);
        return dir.getAbsolutePath();
    }

    @NonNull
    @WorkerThread
    public static String getImThumbnailPath(File file) throws IOException {
        ThreadChecker.assertWorkerThread("get im image thumbnail file path must be in thread");
        String name;
        try (ParcelFileDescriptor fd = JTApp.context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r")) {
            Objects.requireNonNull(fd);
            name = BinaryUtil.calculateMd5Str(fd.getFileDescriptor());
        }
        String ext = file.getAbsolutePath().toLowerCase(Locale.US).endsWith("gif") ? "gif" : "jpg";
        return getImFileCacheDir() + File.separator + "IMG-THUMBNAIL-" + name + "." + ext;
    }

    @WorkerThread
    @NonNull
    public static String getVideoThumbnailPath(@NonNull String filePath) {
        // filePath is parsed as a URI. Any open or hash failure is ignored, and the MD5
        // of the path string is used instead.
        ThreadChecker.assertWorkerThread("get im video thumbnail file path must be in thread");
        String name = "";
        try (ParcelFileDescriptor fd = JTApp.context.getContentResolver().openFileDescriptor(Uri.parse(filePath), "r")) {
            if (fd != null) {
                name = BinaryUtil.calculateMd5Str(fd.getFileDescriptor());
            }
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(name)) {
            name = CryptoUtils.INSTANCE.md5(filePath);
        }
        // The result always ends in ".jpg", whatever the source type.
        return getImFileCacheDir() + File.separator + "VID-THUMBNAIL-" + name + ".jpg";
    }

    @NonNull
    public static String getMemoriesDir(Context context) {
        File dir = getFilesSubDir(context, "Memories");
        ensureMediaDir(dir);
        return dir.getAbsolutePath();
    }

    @NonNull
    @WorkerThread
    public static String getCompressedPhotoPath(File file) throws IOException {
        ThreadChecker.assertWorkerThread("get photo compressed file path must be in thread");
        String name;
        try (ParcelFileDescriptor fd = JTApp.context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r")) {
            Objects.requireNonNull(fd);
            name = BinaryUtil.calculateMd5Str(fd.getFileDescriptor());
        }
        String ext = file.getAbsolutePath().toLowerCase(Locale.US).endsWith("gif") ? "gif" : "jpg";
        return getImFileCacheDir() + File.separator + "IMG-COMPRESSED-" + name + "." + ext;
    }

    /**
     * With maxNorm 300, a 1000x500 image gives 600, clamped to 375. A 100x1000 image gives 30,
     * raised to 100. Rotation 90 or 270 swaps width and height first, and unknown or zero sizes
     * return maxNorm.
     */
    public static int scaleSizeForMedia(MediaFile file, int maxNorm) {
        // 按宽高比计算尺寸，并限制在 maxNorm 的 1/3 到 5/4 之间
        int maxNormInner = maxNorm;
        if (file.getWidth() > 0 && file.getHeight() > 0) {
            int w, h;
            if (file.getRotation() == 90 || file.getRotation() == 270) {
                w = file.getHeight();
                h = file.getWidth();
            } else {
                w = file.getWidth();
                h = file.getHeight();
            }
            maxNormInner = (int) ((float) maxNormInner * w / h);
            if (maxNormInner * 3 < maxNorm) {
                maxNormInner = (int) ((float) maxNorm / 3);
            } else if (maxNormInner * 4 > maxNorm * 5) {
                maxNormInner = (int) ((float) (maxNorm * 5) / 4);
            }
        }
        return maxNormInner;
    }


    @SuppressWarnings("unused")
    @CheckResult
    public static Bitmap loadThumbnailBitmap(Uri photoUri, int width, int height) {
        try {
            return (Bitmap) GlideHelper.withContext(JTApp.context)
                    .asBitmap()
                    .load(photoUri)
                    .frame(0L)
                    .centerCrop()
                    .submit(width, height)
                    .get();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @NonNull
    @WorkerThread
    public static String getCompressedVideoPath(@NonNull String filePath) {
        // Same naming as the video thumbnail: content MD5, falling back to the MD5 of
        // the path.
        ThreadChecker.assertWorkerThread("get video compressed file path must be in thread");
        String name = "";
        try (ParcelFileDescriptor fd = JTApp.context.getContentResolver().openFileDescriptor(Uri.parse(filePath), "r")) {
            if (fd != null) {
                name = BinaryUtil.calculateMd5Str(fd.getFileDescriptor());
            }
        } catch (Throwable ignored) {
        }
        if (TextUtils.isEmpty(name)) {
            name = CryptoUtils.INSTANCE.md5(filePath);
        }
        // The result ends in ".mp4", and the prefix keeps it apart from the video's thumbnail with
        // the same hash.
        return getImFileCacheDir() + File.separator + "VID-COMPRESSED-" + name + ".mp4";
    }

    /**
     * 不声明而直接抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // The same paths under the names that other callers use.
    @NonNull
    public static String getImCacheDir() {
        return getImFileCacheDir();
    }

    /** Where a file to be sent is copied before its upload: the IM cache, under its own name. */
    @NonNull
    public static String getImUploadPath(String uriString) {
        return getImCacheFilePath(uriString);
    }

    @NonNull
    public static String getFilePath(String prefix, String path) {
        return getImCachePathWithPrefix(prefix, path);
    }
}
