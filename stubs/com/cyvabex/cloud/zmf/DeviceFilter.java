package com.cyvabex.cloud.zmf;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the media engine's device filter: the camera facts the engine reads through one
 * place, so that per-device quirks apply everywhere. It keeps one CaptureInfo per camera (read from
 * the platform once, so a forced facing stays in force) and the preview sizes to avoid on this
 * device.
 */
public final class DeviceFilter {
    private static final Map<Integer, CaptureInfo> INFOS = new HashMap<>();
    private static final Set<Long> AVOIDED = new HashSet<>();

    private DeviceFilter() {
    }

    /** The info of camera n; a forced facing (override) is kept until it is cleared. */
    public static synchronized CaptureInfo getCameraInfo(int n) {
        CaptureInfo info = INFOS.get(n);
        if (info == null) {
            info = new CaptureInfo();
            Camera.getCameraInfo(n, info);
            INFOS.put(n, info);
        } else if (!info.override) {
            Camera.getCameraInfo(n, info);
        }
        return info;
    }

    /** Marks a preview size that this device handles badly; filterPreviewSizes leaves it out. */
    public static synchronized void avoidPreviewSize(int width, int height) {
        AVOIDED.add(key(width, height));
    }

    /** The sizes without the avoided ones; a camera that lists none gives an empty list. */
    public static synchronized List<Camera.Size> filterPreviewSizes(List<Camera.Size> sizes) {
        List<Camera.Size> kept = new ArrayList<>();
        if (sizes == null) {
            return kept;
        }
        for (Camera.Size size : sizes) {
            if (!AVOIDED.contains(key(size.width, size.height))) {
                kept.add(size);
            }
        }
        return kept;
    }

    private static long key(int width, int height) {
        return ((long) width << 32) | (height & 0xffffffffL);
    }
}
