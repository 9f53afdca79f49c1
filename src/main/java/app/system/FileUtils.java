package app.system;

import android.media.MediaScannerConnection;

import com.zenrimex.cyvabex.JTApp;

import java.io.File;
import java.io.PrintStream;

import app.util2.LogUtil;

public abstract class FileUtils {

    /**
     * Replace the extension of filename with another one.
     */
    public static String replaceExtension(String filename, String extension) {
        // The dot is only cut when it falls after the last separator, so a dot in a directory name
        // is kept: "/a.b/c" with "png" gives "/a.b/c.png".
        int i = filename.lastIndexOf(".");

        if (i >= 0) {
            int lastIndexOfDirectorySeparatorChar = filename.lastIndexOf(File.separator);

            if (lastIndexOfDirectorySeparatorChar < i) {
                filename = filename.substring(0, i);
            }
        }

        return filename + "." + extension;
    }

    /**
     * Scan files to MediaStore so that user can find them.
     *
     * @param fs Files to scan
     */
    public static void scanMediaFiles(File... fs) {
        // A null or empty array returns early without starting a scan.
        if (null == fs || 0 == fs.length) {
            return;
        }
        String[] ps = new String[fs.length];
        for (int i = 0; i < fs.length; ++i) {
            ps[i] = fs[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(JTApp.context, ps, null, null);

        // Only the first entry is checked, as a directory holding a .nomedia marker. A match is
        // only logged, and the scan is still requested.
        if (new File(fs[0], ".nomedia").exists()) {
            LogUtil.error("JTMediaStore", "media scan maybe fail that exists nomedia file:" + fs[0].getAbsolutePath());
        }
    }

    /**
     * Write text into text file.
     */
    public static void writeTextFile(String fpath, String text) {
        // This creates or truncates the file at fpath. Any failure leaves the file as it is and is
        // not reported.
        try (PrintStream os = new PrintStream(fpath)) {
            os.append(text);
        } catch (Exception e) {
            // do nothing
        }
    }
}
