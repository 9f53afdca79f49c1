/*
 * Static helpers that give a CircleButton one of several colour schemes, each resolving colour
 * resources through the button's own context at call time and passing them to the button's
 * background setters. Some styles set three states (normal, pressed, disabled) and leave the
 * selected colours as they were. Others set all five states, including selected and
 * selected-pressed. The styles that take a resource id also set the button's image, while the
 * others leave the current icon in place. applyConfirmStyle and applyCancelStyle only forward to
 * other styles.
 */
package app.callui.util;

import androidx.core.content.ContextCompat;

import com.cyvabex.view.CircleButton;

import app.res.ResourceIdsSecondary;

/**
 * Has only static members and is abstract, so it is used without creating an instance.
 */
public abstract class CircleButtonStyles {

    /**
     * Sets three background states plus the icon, so selected and selected-pressed keep whatever
     * an earlier style set on the same button. A null button is silently ignored.
     */
    public static void applySubConfirmStyle(CircleButton button, int res) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.circle_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.circle_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.circle_button_disabled));
        button.setImageResource(res);
    }

    /**
     * This is the same as applySubConfirmStyle except for the normal colour. The pressed and disabled
     * colours are shared with it.
     */
    public static void applyAltNormalStyle(CircleButton button, int res) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.circle_button_alt_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.circle_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.circle_button_disabled));
        button.setImageResource(res);
    }

    /**
     * Needs a non-null button, because getContext is called with no guard. Sets all five states
     * but no icon, and selected-pressed reuses the pressed colour.
     */
    public static void applyHighlightStyle(CircleButton button) {
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_pressed));
        button.setBackgroundSelectedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_selected));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.highlight_button_disabled));
    }

    /**
     * Matches applyHighlightStyle except for the normal and disabled colours. Both use the brand
     * normal colour, so a disabled button looks like an enabled one at rest. This method also
     * needs a non-null button.
     */
    public static void applyBrandStyle(CircleButton button) {
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.brand_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_pressed));
        button.setBackgroundSelectedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_selected));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.brand_button_normal));
    }

    /**
     * Identical to applyHighlightStyle except that disabled reuses the normal colour, so disabling
     * does not change the background. A null button is ignored here.
     */
    public static void applyPrimaryStyle(CircleButton button) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_pressed));
        button.setBackgroundSelectedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_selected));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_normal));
    }

    /**
     * Normal and disabled share the primary selected colour. Pressed, selected and
     * selected-pressed share the active colour, so a selected button looks the same whether or not
     * it is pressed. No icon is set.
     */
    public static void applyToggleStyle(CircleButton button) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_selected));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.toggle_button_active));
        button.setBackgroundSelectedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.toggle_button_active));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.toggle_button_active));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.primary_button_selected));
    }

    /**
     * The toggle style with an icon, for a button that switches on and off (the speaker).
     */
    public static void setToggleIcon(CircleButton button, int res) {
        if (button == null) {
            return;
        }
        // The five colours come from applyToggleStyle, which sets no image, so the icon has to be
        // set here afterwards.
        applyToggleStyle(button);
        button.setImageResource(res);
    }

    /**
     * The selected colours are left untouched, as in applySubConfirmStyle.
     */
    public static void applyAccentStyle(CircleButton button, int res) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.accent_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.accent_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.accent_button_disabled));
        button.setImageResource(res);
    }

    /**
     * Sets all five states, so unlike the accent and warning styles it overwrites selected colours
     * left by a previous style.
     */
    public static void applyLargeStyle(CircleButton button, int res) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.large_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.large_button_pressed));
        button.setBackgroundSelectedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.large_button_selected));
        button.setBackgroundSelectedPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.large_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.large_button_disabled));
        button.setImageResource(res);
    }

    /**
     * Like the accent style, this sets three states plus the icon and ignores a null button.
     */
    public static void applyWarningStyle(CircleButton button, int res) {
        if (button == null) {
            return;
        }
        button.setBackgroundNormalColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.warning_button_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.warning_button_pressed));
        button.setBackgroundDisabledColor(ContextCompat.getColor(button.getContext(), ResourceIdsSecondary.warning_button_disabled));
        button.setImageResource(res);
    }

    // The incoming call slider's names: answer takes the accent, decline the warning and the
    // other answer the normal style.

    public static void applyConfirmStyle(CircleButton button, int res) {
        // Forwards without changes, so editing the accent colours changes this button too; null
        // handling happens in applyAccentStyle.
        applyAccentStyle(button, res);
    }

    public static void applyCancelStyle(CircleButton button, int res) {
        // Forwards to the warning style, which handles a null button.
        applyWarningStyle(button, res);
    }
}
