/*
 * Puts a full-screen overlay onto an activity's decor view and takes it off again. showOverlay
 * stacks three children in order: a FrameLayout in the background colour that covers the window,
 * the caller's content view set below the top system bar and above the bottom one, and the close
 * button. The close button is added last, so it sits on top. removeOverlayViews and hasOverlay
 * find these pieces by view id alone, so only views carrying the ViewIds overlay ids take part.
 * createCloseButton gives the button its id, while the content view's id must be set by the
 * caller.
 */
package app.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;

import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.ResourceIdsSecondary;
import app.res.ViewIds;

import recyclerview.insets.WindowInsetsHelper;

public abstract class OverlayUtils {

    /**
     * True when a view with the overlay_content id is in the decor view; showOverlay does not set
     * that id, so this relies on the caller's content view having it.
     */
    public static boolean hasOverlay(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        return decorView.findViewById(ViewIds.overlay_content) != null;
    }

    public static void showOverlay(Activity activity, View overlayView, View closeButton) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        FrameLayout overlayBackground = new FrameLayout(activity);
        overlayBackground.setId(ViewIds.overlay_background);
        overlayBackground.setBackgroundColor(ContextCompat.getColor(activity, ResourceIdsSecondary.background_primary));
        decorView.addView(overlayBackground, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Insets insets = WindowInsetsHelper.getSystemBarInsets(decorView);
        // Adds 1 dp of padding on every side of the content, inside its bg_overlay_content
        // background.
        int margin = DensityUtils.dpToPx(activity, 1f);
        overlayView.setPadding(margin, margin, margin, margin);
        overlayView.setBackgroundResource(ResourceIds.bg_overlay_content);
        FrameLayout.LayoutParams overlayViewLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The content starts 56 dp below the top system bar inset: for example, a 72 px inset at
        // density 3 gives 72 + 168 = 240 px.
        overlayViewLp.topMargin = insets.top + DensityUtils.dpToPx(activity, 56f);
        overlayViewLp.bottomMargin = insets.bottom;
        decorView.addView(overlayView, overlayViewLp);
        FrameLayout.LayoutParams closeButtonLp = new FrameLayout.LayoutParams(DensityUtils.dpToPx(activity, 24f), DensityUtils.dpToPx(activity, 24f));
        closeButtonLp.topMargin = insets.top + DensityUtils.dpToPx(activity, 16f);
        // The button sits 16 dp from the start edge: a left margin in left-to-right layouts and a
        // right margin in right-to-left ones, with the other margin set to 0.
        closeButtonLp.leftMargin = IntentUtils.isRtlLayout(activity) ? 0 : DensityUtils.dpToPx(activity, 16f);
        closeButtonLp.rightMargin = IntentUtils.isRtlLayout(activity) ? DensityUtils.dpToPx(activity, 16f) : 0;
        decorView.addView(closeButton, closeButtonLp);
    }

    /**
     * Each of the four ids is looked up and removed only if present, so the call works with no
     * overlay or a partial one, and a second call does nothing.
     */
    public static void removeOverlayViews(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        View view = decorView.findViewById(ViewIds.overlay_background);
        if (view != null) {
            decorView.removeView(view);
        }
        view = decorView.findViewById(ViewIds.overlay_panel);
        if (view != null) {
            decorView.removeView(view);
        }
        view = decorView.findViewById(ViewIds.overlay_content);
        if (view != null) {
            decorView.removeView(view);
        }
        view = decorView.findViewById(ViewIds.overlay_close);
        if (view != null) {
            decorView.removeView(view);
        }
    }

    /**
     * Builds a close icon tinted with the theme accent colour, with a rounded background and
     * ripple, carrying the overlay_close id that removeOverlayViews looks for; showOverlay sizes
     * it to 24 dp.
     */
    public static ImageView createCloseButton(Context context, View.OnClickListener closeListener) {
        AppCompatImageView closeButton = new AppCompatImageView(context);
        closeButton.setId(ViewIds.overlay_close);
        closeButton.setImageResource(ResourceIds.ic_close);
        closeButton.setImageTintList(ColorStateList.valueOf(DensityUtils.resolveThemeColor(context, ResourceIdsPrimary.themeAccentColor)));
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setOnClickListener(closeListener);
        BackgroundUtils.setRoundedBackground(closeButton, ContextCompat.getColor(context, ResourceIdsSecondary.background_primary), ContextCompat.getColor(context, ResourceIdsSecondary.ripple_close_button));
        return closeButton;
    }
}
