/*
 * Extends the scale view's default event listener and requires subclasses to implement
 * onImageReady.
 */
package app.image;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public abstract class ImageEventListener extends SubsamplingScaleImageView.DefaultOnImageEventListener {

    public abstract void onImageReady();

}
