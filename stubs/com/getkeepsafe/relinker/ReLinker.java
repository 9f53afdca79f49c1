/*
 * Stand-in for ReLinker (com.getkeepsafe.relinker), which the registry doesn't serve. Written from the
 * app's callers: loads a native library by its short name ("mtc" for libmtc.so), first from the
 * library path, then from the app's native library folder. The app runs on the JVM here, where the
 * SDKs whose libraries it loads (the communications SDK "mtc", the media engine "zmf", MMKV "mmkv")
 * are stand-ins without native code: such a library, when no file of it exists, has nothing to load.
 * Any other missing library fails as on a device.
 */
package com.getkeepsafe.relinker;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ReLinker {

    static final Set<String> STAND_IN_LIBRARIES = new HashSet<>(Arrays.asList("mtc", "zmf", "mmkv"));

    private ReLinker() {
    }

    public static void loadLibrary(Context context, String library) {
        if (context == null) throw new IllegalArgumentException("Given context is null");
        if (library == null || library.isEmpty()) throw new IllegalArgumentException("Given library is either null or empty");
        try {
            System.loadLibrary(library);
            return;
        } catch (UnsatisfiedLinkError e) {
            String dir = context.getApplicationInfo() != null ? context.getApplicationInfo().nativeLibraryDir : null;
            File file = dir != null ? new File(dir, System.mapLibraryName(library)) : null;
            if (file != null && file.isFile()) {
                System.load(file.getAbsolutePath());
                return;
            }
            if (STAND_IN_LIBRARIES.contains(library)) return;
            throw new MissingLibraryException(library);
        }
    }

    public static final class MissingLibraryException extends RuntimeException {
        public MissingLibraryException(String library) {
            super("Could not find '" + System.mapLibraryName(library) + "'");
        }
    }
}
