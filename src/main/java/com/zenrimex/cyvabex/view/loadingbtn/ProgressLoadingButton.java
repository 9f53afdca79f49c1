/*
 * Combines a text label and a centred square loading indicator in one frame, switching between
 * them with startLoading and stopLoading. Construction adds the indicator first and the label
 * second, so the label lies above it. The button's own attribute set is passed on to the label, so
 * XML text styling reaches it. While loading, the button is disabled and the label is hidden or
 * removed from layout. isLoading derives the state purely from the two children's visibility.
 */
package com.zenrimex.cyvabex.view.loadingbtn;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.annotation.StringRes;
import androidx.core.view.ViewKt;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.res.StyleableAttrs;

import app.util2.DensityUtils;

public class ProgressLoadingButton extends FrameLayout {

    public VectorCompatTextView textView;
    public JTProgressBar progressBar;

    /**
     * Read from XML, this selects GONE instead of INVISIBLE for the label while loading.
     */
    public boolean hideTextOnLoad;

    public ProgressLoadingButton(@NonNull Context context) {
        this(context, null);
    }

    public ProgressLoadingButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressLoadingButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    public final void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.progressLoadingButtonAttrs, defStyleAttr, 0);
        try {
            // Defaults to enabled when the attribute is absent.
            boolean enabled = array.getBoolean(StyleableAttrs.progressLoadingButtonEnabled, true);
            setEnabled(enabled);

            // Clears the frame's padding. The label is built from the same attributes, so any
            // padding given in XML is applied by the label instead.
            ViewKt.setPadding(this, 0);

            progressBar = new JTProgressBar(context, null);
            progressBar.setVisibility(GONE);
            // The indicator gets a fixed square size from dp2px(24) and stays GONE until
            // startLoading.
            LayoutParams params = new LayoutParams(DensityUtils.dp2px(context, 24.0F), DensityUtils.dp2px(context, 24.0F));
            params.gravity = Gravity.CENTER;
            addView(progressBar, params);

            // White unless set. It only takes effect when the indicator is the platform spinner,
            // since JTProgressBar ignores it otherwise.
            int progressBarColor = array.getColor(StyleableAttrs.progressBarColor, Color.WHITE);
            progressBar.setProgressBarColor(progressBarColor);

            // Passing the button's attrs lets text, size and colour attributes written on the
            // button configure the label.
            textView = new VectorCompatTextView(context, attrs);
            textView.setGravity(Gravity.CENTER);
            // The label mirrors the button's pressed and enabled states, so state-based text
            // colours follow setEnabled.
            textView.setDuplicateParentStateEnabled(true);
            textView.setVisibility(View.VISIBLE);
            // The label was built from the button's attributes, so without this it would draw a
            // second copy of the button background.
            textView.setBackground(null);

            LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            textViewParams.gravity = Gravity.CENTER;
            hideTextOnLoad = array.getBoolean(StyleableAttrs.hideTextOnLoad, false);
            addView(textView, textViewParams);

        } finally {
            array.recycle();
        }
    }

    /**
     * True only while the indicator is visible and the label is not, matching what startLoading
     * sets.
     */
    public boolean isLoading() {
        return progressBar.getVisibility() == VISIBLE && textView.getVisibility() != VISIBLE;
    }

    /**
     * Disabling also stops click handling for the whole loading period.
     */
    public void startLoading() {
        setEnabled(false);
        progressBar.setVisibility(VISIBLE);
        //INVISIBLE keeps the text's space in the layout, GONE releases it
        textView.setVisibility(this.hideTextOnLoad ? View.GONE : View.INVISIBLE);
    }

    /**
     * Re-enables unconditionally, so a button disabled in XML becomes enabled after a load cycle.
     */
    public void stopLoading() {
        setEnabled(true);
        progressBar.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }

    /** Back to the idle state, as stopLoading. */
    public void reset() {
        stopLoading();
    }


    /**
     * Forwarded to the indicator, which ignores it unless it is the Lottie variant.
     */
    public void setAnimation(@RawRes int resId){
        progressBar.setAnimation(resId);
    }

    public void setAnimation(String assetName) {
        progressBar.setAnimation(assetName);
    }


    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setProgressBarColor(@ColorInt int color) {
        progressBar.setProgressBarColor(color);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setText(@StringRes int textRes) {
        textView.setText(textRes);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    public void setVectorCompatTextViewDrawableStart(Drawable drawable) {
        textView.setDrawableStart(drawable);
    }
}
