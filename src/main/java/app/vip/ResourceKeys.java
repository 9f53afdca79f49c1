/*
 * Builds lookup keys for ringtones, stickers and themes, and checks whether an expiry time is
 * still ahead of server time.
 */
package app.vip;

import app.ringtone.Ringtone;

import jd.TimestampSync;

import sticker.StickerItem;

import sticker.catalog.Sticker;

import task.queue.ThemeStyle;

public abstract class ResourceKeys {
    public static String ringtoneKey(Ringtone tone) {
        // Ringtone and theme keys get distinct prefixes, while sticker keys are the raw group or
        // id.
        return "ringtone#" + tone.getUri();
    }

    public static String keyOf(Sticker sticker) {
        return sticker.getGroup();
    }

    public static String keyOfItem(StickerItem item) {
        return item.getId();
    }

    public static String themeKey(ThemeStyle style) {
        return "theme#" + style.getName();
    }

    public static boolean isFutureExpiry(long expirationTimestamp) {
        return expirationTimestamp > TimestampSync.INSTANCE.getServerTime2();
    }
}
