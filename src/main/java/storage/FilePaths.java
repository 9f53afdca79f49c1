package storage;

import android.content.Context;
import android.text.TextUtils;

/**
 * Paths of the app's own files, which move when the app's data directory does (a restore on
 * another device or user).
 */
public final class FilePaths {

    private FilePaths() {
    }

    /**
     * Re-anchors a path at the current files directory: with files at "/r/files", a stored
     * "/old/r/files/a.jpg" becomes "/r/files/a.jpg". Empty paths, paths already there and paths
     * outside it come back as they are.
     */
    public static String normalize(Context context, String path) {
        if (TextUtils.isEmpty(path)) return path;
        String root = context.getFilesDir().getAbsolutePath();
        if (TextUtils.isEmpty(root) || path.startsWith(root)) return path;
        int index = path.indexOf(root);
        return index == -1 ? path : path.substring(index);
    }
}
