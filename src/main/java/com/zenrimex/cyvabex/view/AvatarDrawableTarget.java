package com.zenrimex.cyvabex.view;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads one avatar image into slot index of an AvatarLayerView: the placeholder while loading,
 * the image when ready, the error image on failure. A size of 0 loads at the image's own size.
 */
public class AvatarDrawableTarget extends CustomTarget<Drawable> {

    private final AvatarLayerView view;
    private final int index;

    public AvatarDrawableTarget(AvatarLayerView view, int index, int size) {
        super(size > 0 ? size : Target.SIZE_ORIGINAL, size > 0 ? size : Target.SIZE_ORIGINAL);
        this.view = view;
        this.index = index;
    }

    @Override
    public void onLoadStarted(@Nullable Drawable placeholder) {
        if (placeholder != null) view.setDrawableAt(index, placeholder);
    }

    @Override
    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
        view.setDrawableAt(index, resource);
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        if (errorDrawable != null) view.setDrawableAt(index, errorDrawable);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        if (index < view.getNumberOfDrawables()) view.setDrawableAt(index, placeholder);
    }
}
