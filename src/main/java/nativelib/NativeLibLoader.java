package nativelib;

import android.content.Context;

import java.io.File;

/**
 * The app's loader of its native libraries.
 */
public final class NativeLibLoader {

    private NativeLibLoader() {
    }

    /**
     * Loads lib{libName}: from the library path, else from the app's native library folder. When
     * neither has it, the first failure is thrown.
     */
    public static void loadLibrary(Context context, String libName) {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            File file = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName(libName));
            if (!file.exists()) {
                throw e;
            }
            System.load(file.getAbsolutePath());
        }
    }
}
