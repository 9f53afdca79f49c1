/*
 * Implements every ImageLoadListener callback as an empty method, so a subclass overrides only the
 * events it cares about and ignores the rest.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.view.View;

public class SimpleImageLoadListener implements ImageLoadListener {

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }

}
