/*
 * Small view helpers for measuring a usable content width, hit-testing a touch against a view,
 * detaching a view from its parent and sizing dialogs, plus aliases under other names.
 */
package app.util2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.res.DimenRes;

public abstract class ViewUtils {

    /**
     * Uses the shorter screen side, so the result is the same in portrait and landscape, minus 40
     * dp rounded to the nearest pixel: a 1080 × 2340 display at density 2.75 gives 1080 − 110 =
     * 970.
     */
    public static int getScreenContentWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        SystemServices.getWindowManager(context).getDefaultDisplay().getMetrics(metrics);
        return Math.min(metrics.widthPixels, metrics.heightPixels) - (int) (40 * metrics.density + 0.5f);
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        float x = event.getRawX();
        // Raw coordinates are in screen space, so the test works whichever view received the
        // event.
        float y = event.getRawY();

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // Raw screen coordinates are compared with the view's on-screen coordinates. Points on the
        // edges count as outside.
        return x > location[0] && x < location[0] + view.getWidth() && y > location[1] && y < location[1] + view.getHeight();
    }

    /**
     * Returns the same view so it can be passed straight to another parent's addView; a view with
     * no parent is returned untouched.
     */
    public static View detachFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    /**
     * The view must already have layout params, since lp is changed in place. Tablets get the
     * fixed dialog_width. On phones both branches take the shorter screen side (height in
     * landscape, width in portrait) minus dialog_horizontal_margin, so a phone dialog keeps the
     * same width when rotated.
     */
    public static void adjustDialogWidth(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        Context context = view.getContext();
        if (DensityUtils.isTablet(context)) {
            lp.width = context.getResources().getDimensionPixelOffset(DimenRes.dialog_width);
        } else {
            if (DensityUtils.isLandscape(context)) {
                lp.width = context.getResources().getDisplayMetrics().heightPixels - context.getResources().getDimensionPixelOffset(DimenRes.dialog_horizontal_margin);
            } else {
                lp.width = context.getResources().getDisplayMetrics().widthPixels - context.getResources().getDimensionPixelOffset(DimenRes.dialog_horizontal_margin);
            }
        }
        view.setLayoutParams(lp);
    }

    // The same helpers under the names that other callers use.
    public static View removeFromParent(View view) {
        return detachFromParent(view);
    }

    public static boolean isTouchInView(View view, MotionEvent event) {
        return isTouchInside(view, event);
    }

    /** The system bars' insets as padding on every side. */
    public static void applyInsets(View view) {
        recyclerview.insets.WindowInsetsHelper.applyPadding(view, true, true, true, true);
    }
}
