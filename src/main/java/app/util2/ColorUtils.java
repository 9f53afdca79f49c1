package app.util2;

import android.graphics.Color;

import androidx.annotation.ColorInt;

public abstract class ColorUtils {
    /**
     * Keeps hue and saturation and replaces the HSV value (0..1). The result is opaque, since
     * HSVToColor(float[]) sets alpha to 0xFF.
     */
    @ColorInt
    public static final int withBrightness(@ColorInt int colorSource, float brightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorSource, hsv);
        hsv[2] = brightness;
        return Color.HSVToColor(hsv);
    }
    /**
     * Returns the HSV value component, 0..1.
     */
    public static final float getBrightness(@ColorInt int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    /**
     * Scales the color's alpha by factor (0..1): 0.5 makes an opaque color half transparent.
     */
    @ColorInt
    public static int withAlpha(@ColorInt int color, float factor) {
        return (color & 0x00FFFFFF) | (Math.round(Color.alpha(color) * factor) << 24);
    }

    /** withAlpha under the name that the purchase screen calls. */
    @ColorInt
    public static int applyAlpha(@ColorInt int color, float factor) {
        return withAlpha(color, factor);
    }
}
