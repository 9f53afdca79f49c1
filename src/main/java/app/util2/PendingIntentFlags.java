/*
 * Builds PendingIntent flags, always with FLAG_UPDATE_CURRENT plus either the immutable or the
 * mutable flag.
 */
package app.util2;

public final class PendingIntentFlags {

    public static final PendingIntentFlags INSTANCE = new PendingIntentFlags();

    public static final int immutableFlag() {
        return android.app.PendingIntent.FLAG_IMMUTABLE;
    }

    public static final int mutableFlag() {
        // Before Android 12 there is no mutable flag, so 0 leaves only FLAG_UPDATE_CURRENT.
        return SdkVersion.isAtLeastAndroid12() ? android.app.PendingIntent.FLAG_MUTABLE : 0;
    }

    public static final int defaultFlags() {
        // Mask 1 selects the default, so the result is FLAG_IMMUTABLE | FLAG_UPDATE_CURRENT.
        return buildFlags$default(false, 1, null);
    }

    public static final int buildFlags(boolean immutable) {
        return (immutable ? immutableFlag() : mutableFlag()) | android.app.PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public static int buildFlags$default(boolean immutable, int mask, Object obj) {
        // Bit 0 of mask means the caller left immutable at its default of true, overriding the
        // passed value.
        if ((mask & 1) != 0) {
            immutable = true;
        }
        return buildFlags(immutable);
    }
}
