/*
 * Builds the TextView used as a tip's body: centered, light text on a rounded, translucent dark
 * background, with padding and a line cap. createView takes every style value from the public
 * getters, so a subclass can change one value by overriding its getter. Placement values are left
 * to TipDefaults.
 */
package app.snackbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import tooltip.Tip;
import tooltip.TipDefaults;

public class MessageTextViewFactory implements Tip {
    @Override
    public TextView createView(Context context) {
        final TextView messageView = new TextView(context);
        // Uses the platform message id so the text view can be found by that id.
        messageView.setId(android.R.id.message);
        messageView.setGravity(getTextGravity(context));
        messageView.setTextColor(getTextColor(context));
        // getTextSize already returns pixels converted from sp, so the size is set in PX to avoid
        // scaling it twice.
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        final int p = getPadding(context);
        final int vp = getVerticalPadding(context);
        // Relative padding swaps start and end in right-to-left layouts; with both set to p, it
        // stays the same either way.
        messageView.setPaddingRelative(p, vp, p, vp);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setBackground(createBackground(context));
        messageView.setZ(getElevation(context));
        messageView.setMaxLines(getMaxLines(context));
        return messageView;
    }

    public Drawable createBackground(Context context) {
        final GradientDrawable background = new GradientDrawable();
        // An alpha of 0x88 makes the black about 53% opaque.
        background.setColor(0x88000000);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()));
        return background;
    }

    public int getPadding(Context context) {
        // The value is converted to pixels and truncated by the cast: at density 2.625, 24dp gives
        // 63px here and 16dp gives 42px in getVerticalPadding.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, context.getResources().getDisplayMetrics());
    }

    public int getMaxLines(Context context) {
        return 5;
    }

    public int getTextColor(Context context) {
        return 0xEEffffff;
    }

    public int getTextGravity(Context context) {
        return Gravity.CENTER;
    }

    @Override
    public int getGravity() {
        return TipDefaults.getGravity(this);
    }

    @Override
    public float getHorizontalMargin() {
        return TipDefaults.getHorizontalMargin(this);
    }

    @Override
    public float getVerticalMargin() {
        return TipDefaults.getVerticalMargin(this);
    }

    @Override
    public int getXOffset() {
        return TipDefaults.getXOffset(this);
    }

    @Override
    public int getYOffset() {
        return TipDefaults.getYOffset(this);
    }

    public float getTextSize(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics());
    }

    /**
     * createView applies this with setZ, which raises the view so it draws above its siblings.
     */
    public float getElevation(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics());
    }

    public int getVerticalPadding(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
    }
}
