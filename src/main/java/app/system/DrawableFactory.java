/*
 * Builds view backgrounds in code. The Material-shape methods produce a rounded shape filled from
 * a color state list that has its own disabled color, wrapped in a RippleDrawable that clips to
 * the shape. The GradientDrawable methods give static fills rounded with the shared cornerRadius
 * dimension on all, top or bottom corners, and the theme methods read from ThemeManager. Colors
 * come either from resource colors or from theme attributes resolved through DensityUtils.
 */
package app.system;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.content.ContextCompat;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import app.res.DimenRes;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIdsSecondary;

import app.util2.DensityUtils;

import task.queue.ThemeManager;

/**
 * Helper methods for creating drawables.
 */
public abstract class DrawableFactory {

    /**
     * Gives every corner the same pixel radius and takes its fill and ripple from
     * createRippleDrawable.
     */
    public static Drawable createRoundedDrawable(Context context, int radius) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        drawable.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCornerSizes(radius).build());
        return createRippleDrawable(context, drawable);
    }

    /**
     * The arguments run top-left, top-right, bottom-left, bottom-right. This differs from the
     * clockwise order GradientDrawable uses for its radii array.
     */
    public static Drawable createCornerDrawable(Context context, int tl, int tr, int bl, int br) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        drawable.setShapeAppearanceModel(ShapeAppearanceModel.builder()
                .setTopLeftCornerSize(tl)
                .setTopRightCornerSize(tr)
                .setBottomLeftCornerSize(bl)
                .setBottomRightCornerSize(br)
                .build());
        return createRippleDrawable(context, drawable);
    }

    /**
     * ColorStateList returns the first entry whose states match. The not-enabled entry
     * (-state_enabled) must therefore come before the empty entry, which matches every state. With
     * a null mask, the ripple is clipped to the shape. The fill of the shape passed in is changed
     * in place.
     */
    public static Drawable createRippleDrawable(Context context, MaterialShapeDrawable shape) {
        ColorStateList background = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{ContextCompat.getColor(context, ResourceIdsSecondary.disabledFill), ContextCompat.getColor(context, ResourceIdsSecondary.buttonFill)});
        shape.setFillColor(background);
        ColorStateList rippleColor = ColorStateList.valueOf(ContextCompat.getColor(context, ResourceIdsSecondary.buttonRipple));
        return new RippleDrawable(rippleColor, shape, null);
    }

    /**
     * Follows the same disabled-state rule as createRippleDrawable, but uses the caller's fill and
     * ripple colors in place of resource colors.
     */
    public static Drawable createRippleWithFill(Context context, int radius, int fillColor, int rippleColor) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        ColorStateList background = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{ContextCompat.getColor(context, ResourceIdsSecondary.disabledFill), fillColor});
        drawable.setFillColor(background);
        drawable.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCornerSizes(radius).build());
        ColorStateList color = ColorStateList.valueOf(rippleColor);
        return new RippleDrawable(color, drawable, null);
    }

    /**
     * Builds the same drawable as createRippleWithFill, step for step.
     */
    public static Drawable createRippleWithFillAlt(Context context, int radius, int fillColor, int rippleColor) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        ColorStateList background = new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}},
                new int[]{ContextCompat.getColor(context, ResourceIdsSecondary.disabledFill), fillColor});
        drawable.setFillColor(background);
        drawable.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCornerSizes(radius).build());
        ColorStateList color = ColorStateList.valueOf(rippleColor);
        return new RippleDrawable(color, drawable, null);
    }

    /**
     * Rounds all four corners with the cornerRadius dimension and fills with the theme's
     * cardBackground attribute rather than a resource color.
     */
    public static Drawable createTopCornerDrawable(Context context) {
        GradientDrawable gd = new GradientDrawable();
        int color = DensityUtils.resolveColorAttr(context, ResourceIdsPrimary.cardBackground);
        gd.setColor(color);
        int size = context.getResources().getDimensionPixelSize(DimenRes.cornerRadius);
        gd.setCornerRadius(size);
        return gd;
    }

    public static Drawable createTopRoundedDrawable(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(context, ResourceIdsSecondary.panelFill));
        int size = context.getResources().getDimensionPixelSize(DimenRes.cornerRadius);
        // The radii array holds x and y pairs for top-left, top-right, bottom-right and
        // bottom-left, so the first four values round only the top two corners.
        float[] radii = new float[]{size, size, size, size, 0, 0, 0, 0};
        gd.setCornerRadii(radii);
        return gd;
    }

    public static Drawable createSurfaceDrawable(Context context) {
        GradientDrawable gd = new GradientDrawable();
        int color = DensityUtils.resolveColorAttr(context, ResourceIdsPrimary.surfaceBackground);
        gd.setColor(color);
        int size = context.getResources().getDimensionPixelSize(DimenRes.cornerRadius);
        gd.setCornerRadius(size);
        return gd;
    }

    /** The background of a floating panel such as the emoji reaction picker: the rounded surface. */
    public static Drawable createBackground(Context context) {
        return createSurfaceDrawable(context);
    }

    public static Drawable createBottomRoundedDrawable(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(context, ResourceIdsSecondary.panelFill));
        int size = context.getResources().getDimensionPixelSize(DimenRes.cornerRadius);
        // The first four values are zero, so only bottom-right and bottom-left get the radius.
        float[] radii = new float[]{0, 0, 0, 0, size, size, size, size};
        gd.setCornerRadii(radii);
        return gd;
    }

    public static Drawable createPlainRoundedDrawable(Context context) {
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(ContextCompat.getColor(context, ResourceIdsSecondary.panelFill));
        int size = context.getResources().getDimensionPixelSize(DimenRes.cornerRadius);
        gd.setCornerRadius(size);
        return gd;
    }

    /**
     * The fill is the theme's accent color while the view is selected and unselectedFill
     * otherwise, drawn with a 2dp white stroke around it.
     */
    public static Drawable getSelectIndexBackground(Context context) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        ColorStateList bg = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{DensityUtils.resolveColorAttr(context, ResourceIdsPrimary.accentColor), ContextCompat.getColor(context, ResourceIdsSecondary.unselectedFill)});
        drawable.setFillColor(bg);
        drawable.setShapeAppearanceModel(ShapeAppearanceModel.builder().setAllCornerSizes(1000f).build());
        drawable.setStroke(DensityUtils.dpToPx(context, 2.0f), Color.WHITE);
        return drawable;
    }

    /**
     * There is no content layer and the ripple has a color mask, so nothing is drawn at rest and
     * the ripple stays within the view's bounds. Only the mask's alpha matters, not its color.
     */
    public static Drawable createSelectableDrawable(Context context) {
        ColorStateList bg = ColorStateList.valueOf(ContextCompat.getColor(context, ResourceIdsSecondary.selectableRipple));
        ColorDrawable mask = new ColorDrawable(DensityUtils.resolveColorAttr(context, ResourceIdsPrimary.accentColor));
        return new RippleDrawable(bg, null, mask);
    }

    public static Drawable createColorRippleDrawable(int color, int rippleColor) {
        MaterialShapeDrawable drawable = new MaterialShapeDrawable();
        drawable.setFillColor(ColorStateList.valueOf(color));
        ColorStateList bg = ColorStateList.valueOf(rippleColor);
        return new RippleDrawable(bg, drawable, null);
    }

    /**
     * Reads the fallback theme's color, while getThemeDrawable reads the current theme through
     * getTheme.
     */
    public static int getThemeColor(Context context) {
        return ThemeManager.getInstance().getFallbackTheme(context).getColor();
    }

    public static Drawable getThemeDrawable(Context context) {
        return ThemeManager.getInstance().getTheme(context).getDrawable(context);
    }

    /** The out-call screen's background: the current theme's picture. */
    public static Drawable getOutCallBackground(Context context) {
        return getThemeDrawable(context);
    }
}
