/*
 * Reads one style resource's custom theme attributes once, in the constructor, into final fields,
 * so an instance never changes after it is built. The drawable getters take the style's own
 * resource when the attribute was set. When it was not, they build a fallback from a default
 * resource, the USE_THEME_COLOR flag and the theme color. As a list item, an instance reports its
 * mode as its view type, and two instances count as equal when their type attribute matches.
 */
package task.queue;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.res.BoolRes;
import app.res.ResourceIds;
import app.res.ResourceIdsSecondary;
import app.res.StyleableAttrs;

import app.util2.ColorUtils;
import app.util2.DrawableUtils;

public class ThemeStyle implements com.chad.library.adapter.base.entity.MultiItemEntity {
    /**
     * Values of the mode attribute. An unset mode reads as MODE_DEFAULT, which is neither light
     * nor dark for isLightMode and isDarkMode.
     */
    public static int MODE_DEFAULT = 1;
    public static int MODE_ALT = 2;
    public static int MODE_DARK = 3;
    public final int styleResId;
    public final String name;
    public final boolean enabled;
    public final int type;
    /**
     * Used as the tint for fallback drawables and as the top color of the createDrawable gradient.
     */
    public final int color;

    /**
     * In each resource field, 0 means the style left the attribute unset, and the getters treat 0
     * as "use the fallback".
     */
    public final int iconRes;
    public final int backgroundRes;
    public final int primaryDrawableRes;
    public final int overlayRes;
    public final int secondaryDrawableRes;

    public final int headerRes;
    public final int labelRes;
    public final int descRes;
    public final int footerRes;
    public final int badgeRes;
    public final int borderRes;
    public final int tintRes;
    public final boolean highlighted;
    public final int shadowRes;
    public final int mode;

    public ThemeStyle(Context context, int styleResId) {
        this.styleResId = styleResId;
        // Each StyleableAttrs index below must be a position inside the StyleableAttrs.Theme array
        // passed here, or the reads pick up the wrong attribute.
        final TypedArray ta = context.obtainStyledAttributes(styleResId, StyleableAttrs.Theme);
        try {
            // getString gives null when the attribute is absent, so name, getName and getThemeKey
            // can be null.
            name = ta.getString(StyleableAttrs.Theme_jtThemeName);
            enabled = ta.getBoolean(StyleableAttrs.Theme_jtThemeEnabled, false);
            type = ta.getInt(StyleableAttrs.Theme_jtThemeType, 0);
            // If the style sets no color, this is 0, a fully transparent color, and the tinted
            // fallbacks take that value.
            color = ta.getColor(StyleableAttrs.Theme_jtThemeColor, 0);
            iconRes = ta.getResourceId(StyleableAttrs.Theme_iconDrawable, 0);
            backgroundRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeBackgroundDrawable, 0);
            primaryDrawableRes = ta.getResourceId(StyleableAttrs.Theme_primaryDrawable, 0);
            overlayRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeOverlayDrawable, 0);
            secondaryDrawableRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeSecondaryDrawable, 0);
            headerRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeHeaderDrawable, 0);
            labelRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeLabelDrawable, 0);
            descRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeDescDrawable, 0);
            footerRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeFooterDrawable, 0);
            badgeRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeBadgeDrawable, 0);
            borderRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeBorderDrawable, 0);
            tintRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeTintDrawable, 0);
            highlighted = ta.getBoolean(StyleableAttrs.Theme_jtThemeHighlighted, false);
            shadowRes = ta.getResourceId(StyleableAttrs.Theme_jtThemeShadowDrawable, 0);
            mode = ta.getInteger(StyleableAttrs.Theme_jtThemeMode, MODE_DEFAULT);
        } finally {
            // Recycling in finally returns the TypedArray even if a read throws, so ta must not be
            // used after this block.
            ta.recycle();
        }
    }

    public int getType() {
        return type;
    }

    public Drawable getBackgroundDrawable(Context context) {
        // An explicit background wins, and otherwise the shared default background is tinted with
        // the theme color. getPrimaryDrawable follows the same two steps.
        if (backgroundRes != 0) {
            return AppCompatResources.getDrawable(context, backgroundRes);
        }
        return DrawableUtils.tintDrawable(AppCompatResources.getDrawable(context, 
                ResourceIds.DEFAULT_BACKGROUND), color);
    }

    public Drawable getPrimaryDrawable(Context context) {
        if (primaryDrawableRes != 0) {
            return AppCompatResources.getDrawable(context, primaryDrawableRes);
        }
        return DrawableUtils.tintDrawable(AppCompatResources.getDrawable(context, 
                ResourceIds.DEFAULT_PRIMARY), color);
    }

    public Drawable getSecondaryDrawable(Context context) {
        // Unlike background and primary, the fallback here comes from createDrawable: a flat color
        // or a gradient, not a tinted default.
        return createDrawable(context, secondaryDrawableRes, color);
    }

    public Drawable getOverlayDrawable(Context context) {
        if (overlayRes != 0) {
            return AppCompatResources.getDrawable(context, overlayRes);
        }
        final Drawable drawable = AppCompatResources.getDrawable(context, 
                ResourceIds.DEFAULT_OVERLAY);

        // The default overlay stays untinted unless the USE_THEME_COLOR boolean resource is true.
        if (!context.getResources().getBoolean(BoolRes.USE_THEME_COLOR)) {
            return drawable;
        }
        return DrawableUtils.tintDrawable(drawable, color);
    }

    /**
     * Static, so any res and color pair can reach the same three-way choice: the given resource,
     * then a flat color, then a gradient.
     */
    public static Drawable createDrawable(Context context, int res, int color) {
        if (res != 0) {
            return AppCompatResources.getDrawable(context, res);
        }
        if (!context.getResources().getBoolean(BoolRes.USE_THEME_COLOR)) {
            // This branch ignores the color argument and uses the color resource as it stands.
            return new ColorDrawable(ContextCompat.getColor(context, 
                ResourceIdsSecondary.DEFAULT_BACKGROUND_COLOR));
        }
        // Vertical gradient from the theme color to a darker shade of it
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        color,
                        ColorUtils.withBrightness(color, 
                                ColorUtils.getBrightness(color) - 0.3f)
                }
        );
    }

    public int getColor() {
        return color;
    }

    public int getLabelRes() {
        return labelRes;
    }

    public int getHeaderRes() {
        return headerRes;
    }

    public int getDescRes() {
        return descRes;
    }

    public int getFooterRes() {
        return footerRes;
    }

    public int getBadgeRes() {
        return badgeRes;
    }

    public int getBorderRes() {
        return borderRes;
    }

    public int getTintRes() {
        return tintRes;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getShadowRes() {
        return shadowRes;
    }

    public int getMode() {
        return mode;
    }

    /** The theme guide lays a theme out by its mode. */
    @Override
    public int getItemType() {
        return mode;
    }

    /**
     * Animation is driven by the enabled attribute, which is false when unset.
     */
    public boolean isAnimated() {
        return enabled;
    }

    public boolean isLightMode() {
        // Only mode 2 (MODE_ALT) counts as light and only mode 3 as dark.
        return mode == MODE_ALT;
    }

    public boolean isDarkMode() {
        return mode == MODE_DARK;
    }

    /** The style to set on an activity. */
    public int getThemeResId() {
        return styleResId;
    }

    /**
     * The styles extend a DayNight theme, so the same style also gives the dark look once night
     * mode is on.
     */
    public int getDarkThemeResId() {
        return styleResId;
    }

    /** The theme's drawable: its background. */
    public Drawable getDrawable(Context context) {
        return getBackgroundDrawable(context);
    }

    public int getStyleResId() {
        return styleResId;
    }

    public int getStyleRes() {
        return styleResId;
    }

    /** A theme's identity is its type attribute, as in equals. */
    public int getId() {
        return type;
    }

    /**
     * Same value as getId: the type attribute.
     */
    public int getThemeId() {
        return type;
    }

    /** The key the theme is stored and reported under: its name. */
    public String getThemeKey() {
        return name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // Matching by type alone means two styles with different resources or names are equal when
        // their types agree. Since type defaults to 0, all styles with no type attribute are equal
        // to one another.
        if (this == obj) {
            return true;
        }
        if (obj instanceof ThemeStyle) {
            return type == ((ThemeStyle) obj).type;
        }
        return false;
    }
}
