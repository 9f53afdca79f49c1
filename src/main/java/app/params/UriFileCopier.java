package app.params;

import android.net.Uri;

import com.zenrimex.cyvabex.JTApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies what a file:// or content:// uri points at into a local file, for uploads that need a
 * file of their own.
 */
public final class UriFileCopier {

    private UriFileCopier() {
    }

    /** Whether the whole content was copied; on failure the target may be left partly written. */
    public static boolean copy(Uri uri, File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try (InputStream in = JTApp.context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return false;
            }
            try (OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
