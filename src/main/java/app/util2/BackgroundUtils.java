/*
 * Sets or tints view backgrounds through static helpers that keep no state. Plain colours go
 * through a tint list, while the primary background and the rounded variants use DrawableFactory
 * ripple drawables. Edit texts get a state list that swaps drawables on focus. The
 * setRoundedBackground overloads form a chain: each missing argument gets a default, first the
 * ripple_default colour and then a 100 dp corner radius, before the four-argument form builds the
 * drawable. fillRoundBackground only enters that chain.
 */
package app.util2;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import app.system.DrawableFactory;

import java.util.Objects;

import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIdsSecondary;

public abstract class BackgroundUtils {

    /** Tints the view's own background with one colour. */
    public static void setBackgroundTint(View view, int color) {
        androidx.core.view.ViewCompat.setBackgroundTintList(view, android.content.res.ColorStateList.valueOf(color));
    }

    public static void setPrimaryBackground(View view) {
        view.setBackground(DrawableFactory.createColorRippleDrawable(ContextCompat.getColor(view.getContext(), ResourceIdsSecondary.background_primary), ContextCompat.getColor(view.getContext(), ResourceIdsSecondary.ripple_primary)));
    }

    public static void setEditTextBackground(EditText editText) {
        StateListDrawable drawable = new StateListDrawable();
        // requireNonNull makes a missing focused drawable fail at once with a
        // NullPointerException, whereas the normal drawable added below is passed on even if it is
        // null.
        Drawable focusedDrawable = Objects.requireNonNull(AppCompatResources.getDrawable(editText.getContext(), ResourceIds.bg_edit_text_focused));
        // StateListDrawable uses the first entry whose states match, and the empty-state entry
        // below matches every state. This focused entry must therefore be added first, or the
        // focused look would never show. The focused drawable is recoloured with the theme accent.
        drawable.addState(new int[]{android.R.attr.state_focused}, DrawableUtils.tintDrawable(focusedDrawable, DensityUtils.resolveThemeColor(editText.getContext(), ResourceIdsPrimary.themeAccentColor)));
        drawable.addState(new int[0], AppCompatResources.getDrawable(editText.getContext(), ResourceIds.bg_edit_text_normal));
        editText.setBackground(drawable);
    }

    /** A fully round fill of the given colour, as the call and voice-record buttons use it. */
    public static void fillRoundBackground(View view, int backgroundColor) {
        setRoundedBackground(view, backgroundColor);
    }

    public static void setRoundedBackground(View view, int backgroundColor) {
        // Only the ripple colour is defaulted here, from the ripple_default resource of the view's
        // own context.
        setRoundedBackground(view, backgroundColor, ContextCompat.getColor(view.getContext(), ResourceIdsSecondary.ripple_default));
    }

    public static void setRoundedBackground(View view, int backgroundColor, int rippleColor) {
        // The radius is 100 dp converted to pixels, which is more than half the shorter side of
        // any view under 200 dp on that side.
        setRoundedBackground(view, backgroundColor, rippleColor, DensityUtils.dpToPx(view.getContext(), 100f));
    }

    public static void setRoundedBackground(View view, int backgroundColor, int rippleColor, int cornerRadius) {
        // The drawable replaces the view's background outright, so any earlier background drawable
        // is dropped rather than layered.
        view.setBackground(DrawableFactory.createRippleWithFill(view.getContext(), cornerRadius, backgroundColor, rippleColor));
    }
}
