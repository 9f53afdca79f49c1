package app.util2;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import com.zenrimex.cyvabex.JTApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileUtils {

    /** MediaFiles' name for getUniquePath. */
    @NonNull
    public static String checkUniqueFile(String path) {
        return getUniquePath(path);
    }

    /**
     * Splits off the extension only when the last '.' comes after the last '/', then counts up a
     * suffix until no file exists. For example, if "/d/a.jpg" and "/d/a-1.jpg" exist, the result
     * is "/d/a-2.jpg", while "/d.x/a" becomes "/d.x/a-1". A path that does not exist comes back
     * unchanged, only made absolute.
     */
    @NonNull
    public static String getUniquePath(String path) {
        File file = new File(path);
        int suffix = 0;
        int dotIndex = path.lastIndexOf("/");
        int index = path.lastIndexOf(".");
        String ext = "";
        if (index > dotIndex) {
            ext = path.substring(index);
            path = path.substring(0, index);
        }
        while (file.exists()) {
            suffix += 1;
            file = new File(path + "-" + suffix + ext);
        }
        return file.getAbsolutePath();
    }

    /**
     * 将uri指定的资源写入到file中
     *
     * @return 返回目标文件
     */
    public static File copyUriToFile(Uri uri, File target) throws IOException {
        // When the resolver gives no descriptor, nothing is written, and the untouched target is
        // still returned. Otherwise the target is overwritten and both streams close before the
        // outer descriptor does.
        ContentResolver resolver = JTApp.context.getContentResolver();
        try (AssetFileDescriptor descriptor = resolver.openAssetFileDescriptor(uri, "r")) {
            if (descriptor != null) {
                try (
                        InputStream inputStream = descriptor.createInputStream();
                        OutputStream out = new FileOutputStream(target)
                ) {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                }
            }
        }
        return target;
    }

    /**
     * Overwrites target with a 1 KB buffered copy; both streams close even when a read or write
     * throws.
     */
    public static File copyFile(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target);) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
        return target;
    }

    /**
     * 复制整个文件夹内容
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static String copyDirectory(String oldPath, String newPath) {
        // Recurses into subfolders and returns newPath on success. It returns null as soon as any
        // exception or any nested copy fails, so part of the tree may already be copied by then.
        // Existing files with the same name are overwritten. If oldPath cannot be listed, only
        // newPath is created and newPath is still returned.
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            String[] files = oldFile.list();
            File temp;
            for (int i = 0; files != null && i < files.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + files[i]);
                } else {
                    temp = new File(oldPath + File.separator + files[i]);
                }
                if (temp.isFile()) {
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" + (temp.getName()))) {
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {
                    // 如果是子文件夹
                    String newOldPath = oldPath + "/" + files[i];
                    String newPathEnd = newPath + "/" + files[i];
                    if (copyDirectory(newOldPath, newPathEnd) == null) {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return newPath;
    }

    /**
     * Returns the size in KB as a float, e.g. 2048 bytes gives 2.0. If "x.jpg.temp" is missing,
     * the size of "x.jpg" is used, and 0 is returned when neither exists.
     */
    public static float getFileSizeKb(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            int dotIndex = filePath.lastIndexOf(".");
            String fileName = filePath.substring(dotIndex + 1);
            if (fileName.equals("temp")) {
                String oldFilePath = filePath.substring(0, filePath.lastIndexOf("."));
                File oldFile = new File(oldFilePath);
                if (oldFile.exists()) {
                    return oldFile.length() / 1024.0f;
                }
            }
            return 0;
        }
        return file.length() / 1024.0f;
    }


    /**
     * "a/b/c.png" gives "c.png"; a path ending in '/' gives an empty string, and one without '/'
     * is returned whole.
     */
    public static String getFileName(String path) {
        int i = path.lastIndexOf("/");
        if (i != -1) {
            path = path.substring(i + 1);
        }
        return path;
    }

    /**
     * Cuts the name just before the last occurrence of the URL-derived extension, dropping the dot
     * too. For example, "/x/photo.jpg" gives "photo". The i > 0 check leaves names that start with
     * the extension text unchanged.
     */
    public static String getFileNameWithoutExtension(String path) {
        String name = getFileName(path);
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (!TextUtils.isEmpty(extension)) {
            int i = name.lastIndexOf(extension);
            if (i > 0) {
                name = name.substring(0, i - 1);
            }
        }
        return name;
    }

    /**
     * Truncates to whole KB, then rounds up to a multiple of 10. For example, 23.9 KB gives 23 and
     * so "30k", and anything under 10 KB gives "10k". A missing file whose ".temp" sibling is also
     * missing falls back to "10k".
     */
    public static String getFileSizeLabel(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return roundUpToMultiple(10, (int) (file.length() / 1024)) + "k";
        } else {
            int index = filePath.lastIndexOf(".") + 1;
            String fileName = filePath.substring(index);
            if (fileName.equals("temp")) {
                String oldPath = filePath.substring(0, filePath.lastIndexOf("."));
                File oldFile = new File(oldPath);
                if (oldFile.exists()) {
                    return roundUpToMultiple(10, (int) (oldFile.length() / 1024)) + "k";
                }
            }
        }
        return "10k";
    }

    /**
     * Drops one trailing ".temp" and then returns the text after the last dot, so "a.png.temp"
     * gives "png". A path with no dot is returned whole.
     */
    public static String getFileExtension(String path) {
        int index = path.lastIndexOf(".") + 1;
        String fileName = path.substring(index);
        if (fileName.equals("temp")) {
            path = path.substring(0, path.lastIndexOf("."));
        }
        index = path.lastIndexOf(".") + 1;
        return path.substring(index);
    }

    /**
     * With m = 10, n = 23 gives (2 + 1) * 10 = 30, and n = 20 stays 20. Any n below m, including
     * zero and negatives, gives m; m must not be 0.
     */
    public static int roundUpToMultiple(int m, int n) {
        if (n < m) {
            return m;
        }
        if (n % m == 0) {
            return n;
        }

        return (n / m + 1) * m;
    }

    /**
     * resolve the file path.
     *
     * @param filePath origin path(maybe is an uri).
     * @return file real path.
     */
    public static String getPathFromUri(String uri) {
        return resolveFilePath(uri);
    }

    public static String resolveFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return filePath;
        }
        Uri uri = Uri.parse(filePath);
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            filePath = uri.getPath();
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 是Uri, 转换为路径
            try (Cursor cursor = JTApp.context.getContentResolver().query(Uri.parse(filePath), new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                } else {
                    filePath = null;
                }
            } catch (Exception e) {
                filePath = null;
            }
        }
        return filePath;
    }

    /**
     * 是否gif图
     */
    public static boolean isGifPath(String path) {
        // The suffix check is case-insensitive, and null or empty gives false.
        return !TextUtils.isEmpty(path) && path.toLowerCase().endsWith(".gif");
    }

    /**
     * Writes at JPEG quality 100 and closes the file stream through the buffered wrapper. It
     * returns savePath once flushed, and "" for a null bitmap or an IOException.
     */
    public static String saveBitmapAsJpeg(String savePath, Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(savePath);
            try (BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            }
            return savePath;
        } catch (IOException e) {
            return "";
        }
    }
}
