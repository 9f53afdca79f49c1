/*
 * Subclasses Glide's RequestManager so that each builder it creates is an ImageRequestBuilder and
 * its stored default options are ImageRequestOptions. The load wrappers give named entry points to
 * the superclass load overloads, which build a Drawable request before setting the model.
 */
package app.image;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.manager.RequestManagerTreeNode;

public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestManagerTreeNode requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    /**
     * Other options are wrapped in a new ImageRequestOptions with them applied, so the options
     * passed up are of that type in both branches.
     */
    @Override
    public void setRequestOptions(com.bumptech.glide.request.RequestOptions requestOptions) {
        if (requestOptions instanceof ImageRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new ImageRequestOptions().apply(requestOptions));
        }
    }

    @Override
    public ImageRequestBuilder as(Class resourceClass) {
        // The casts in asBitmap, asGif, asDefault and the load wrappers hold only while the superclass
        // creates its builders through this method.
        return new ImageRequestBuilder(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder asBitmap() {
        return (ImageRequestBuilder) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder asGif() {
        return (ImageRequestBuilder) super.asGif();
    }

    /**
     * Named wrapper for asDrawable, whose Drawable result covers both still images and animated
     * GIFs.
     */
    public ImageRequestBuilder asDefault() {
        return (ImageRequestBuilder) super.asDrawable();
    }

    public ImageRequestBuilder loadUri(Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    public ImageRequestBuilder loadFile(File imageFile) {
        return (ImageRequestBuilder) super.load(imageFile);
    }

    public ImageRequestBuilder loadResource(Integer resourceId) {
        return (ImageRequestBuilder) super.load(resourceId);
    }

    public ImageRequestBuilder loadObject(Object model) {
        return (ImageRequestBuilder) super.load(model);
    }

    public ImageRequestBuilder loadUrl(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

}
