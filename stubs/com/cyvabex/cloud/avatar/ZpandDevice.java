package com.cyvabex.cloud.avatar;

import java.util.UUID;

/**
 * Stand-in for the communications SDK's device identity: one id for this install, made once.
 */
public final class ZpandDevice {
    private static String id;

    private ZpandDevice() {
    }

    public static synchronized String getId() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }
}
