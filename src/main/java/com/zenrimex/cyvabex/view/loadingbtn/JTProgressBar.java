/*
 * Shows a loading indicator whose kind comes from a theme attribute. When that attribute is 0 or
 * absent, it hosts a small indeterminate platform ProgressBar; otherwise it hosts a Lottie
 * animation view playing a bundled asset. The choice is made once during construction and stored
 * in loadingType. The colour and animation setters check it, so each only acts on a matching
 * indicator type.
 */
package com.zenrimex.cyvabex.view.loadingbtn;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.airbnb.lottie.LottieAnimationView;

import app.res.ResourceIdsPrimary;
import app.res.StyleableAttrs;

import app.util2.DensityUtils;

public class JTProgressBar extends FrameLayout {

    /**
     * Created only when loadingType is 0, and null otherwise.
     */
    public ProgressBar progressBar;
    /**
     * Created only when loadingType is not 0, and null when the platform spinner is used.
     */
    public LottieAnimationView lottieView;
    public int loadingType;

    public JTProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public JTProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JTProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Reads loadingType from the current theme rather than from the view's own attributes. It then
     * builds exactly one child, which fills this frame.
     */
    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.jtProgressBarAttrs, defStyleAttr, 0);
        try {
            try {
                // A theme lacking the attribute throws Resources.NotFoundException, and the catch
                // falls back to the platform spinner.
                loadingType = DensityUtils.resolveAttrInt(context, ResourceIdsPrimary.loadingType);
            } catch (Resources.NotFoundException ignore) {
                loadingType = 0;
            }

            if (loadingType == 0) {
                progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(progressBar, params);

                // A colour of 0 is treated as unset, so a fully transparent value from XML leaves
                // the spinner's default tint.
                int progressBarColor = array.getColor(StyleableAttrs.progressBarColor, 0);
                if (progressBarColor != 0) {
                    setProgressBarColor(progressBarColor);
                }
            } else {
                lottieView = new LottieAnimationView(context, null, ResourceIdsPrimary.loadingLottieStyle);
                lottieView.setAnimation("kids_loading.json");
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                addView(lottieView, params);
            }

        } finally {
            // Runs in finally, so the styled array is released even if building a child throws.
            array.recycle();
        }
    }

    /**
     * Has no effect with a Lottie indicator, where progressBar is null.
     */
    public void setProgressBarColor(@ColorInt int color) {
        if (loadingType == 0) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        }
    }

    /**
     * Applies only when loadingType is exactly 1; otherwise the call is ignored.
     */
    public void setAnimation(@RawRes int resId) {
        if (loadingType == 1) {
            lottieView.setAnimation(resId);
        }
    }
    public void setAnimation(String assetName) {
        if (loadingType == 1) {
            lottieView.setAnimation(assetName);
        }
    }
}
