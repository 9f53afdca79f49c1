package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The container of the several images of an image-grid row; its layout and binding name it, and
 * it lays out the image views put in it as a FrameLayout does.
 */
public class MultipleImageView extends FrameLayout {

    public MultipleImageView(@NonNull Context context) {
        super(context);
    }

    public MultipleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
