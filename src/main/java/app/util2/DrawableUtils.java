/*
 * Static helpers that build or adjust Drawables: a sized circular progress spinner, a drawable
 * resource drawn into a fixed-size bitmap, and a tinted, mutated wrapper.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import java.util.Arrays;

import app.system.BitmapUtil;

public abstract class DrawableUtils {

    @NonNull
    public static CircularProgressDrawable createProgressDrawable(Context context, @NonNull @ColorInt int[] colors) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStyle(CircularProgressDrawable.DEFAULT);
        // An empty array keeps the drawable's default colors; otherwise a copy of the array is
        // handed over, so later changes to the caller's array do not reach it.
        if (colors.length != 0) {
            drawable.setColorSchemeColors(Arrays.copyOf(colors, colors.length));
        }
        // The cast truncates radius plus stroke before doubling, giving square bounds the size of
        // the spinner's diameter. For example, 7.5 + 2.5 gives 20, while 7.5 + 2.0 gives 9 * 2 =
        // 18.
        int s = (int) (drawable.getCenterRadius() + drawable.getStrokeWidth()) * 2;
        drawable.setBounds(0, 0, s, s);
        return drawable;
    }

    public static Drawable loadScaledDrawable(Context context, @DrawableRes int resId, int width, int height) {
        final Drawable drawable = AppCompatResources.getDrawable(context, resId);
        final Bitmap bitmap = BitmapUtil.createArgbBitmap(width, height);
        final Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched over the whole bitmap, whatever its intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        // mutate() gives the wrapper its own state, so the tint does not reach other drawables
        // loaded from the same resource. Callers must use the returned drawable.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        wrapped.mutate();
        wrapped.setTint(color);
        return wrapped;
    }

    /**
     * Same result as tintDrawable.
     */
    public static Drawable tint(Drawable drawable, @ColorInt int color) {
        return tintDrawable(drawable, color);
    }
}
