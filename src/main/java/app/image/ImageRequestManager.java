package app.image;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

import com.bumptech.glide.manager.RequestTracker;

/**
 * Every builder this manager creates is an ImageRequestBuilder, and every options object it stores
 * is an ImageRequestOptions.
 */
public class ImageRequestManager extends RequestManager {

    public ImageRequestManager(Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, RequestTracker requestTracker, Context context) {
        super(glide, lifecycle, requestTracker, context);
    }

    @Override
    public void D(com.bumptech.glide.request.RequestOptions requestOptions) {
        // Options of any other class are merged into a new ImageRequestOptions via b, so the
        // stored options always have the subclass type.
        if (requestOptions instanceof ImageRequestOptions) {
            super.D(requestOptions);
        } else {
            super.D(new ImageRequestOptions().b(requestOptions));
        }
    }

    @Override
    public ImageRequestBuilder as(Class resourceClass) {
        // The casts in h, m, asDefault and the load wrappers hold only while the superclass
        // creates its builders through this method.
        return new ImageRequestBuilder(a, this, resourceClass, b);
    }

    @Override
    public ImageRequestBuilder h() {
        return (ImageRequestBuilder) super.h();
    }

    @Override
    public ImageRequestBuilder m() {
        return (ImageRequestBuilder) super.m();
    }

    public ImageRequestBuilder asDefault() {
        return (ImageRequestBuilder) super.n();
    }

    public ImageRequestBuilder loadUri(Uri uri) {
        return (ImageRequestBuilder) super.load(uri);
    }

    public ImageRequestBuilder loadFile(File imageFile) {
        return (ImageRequestBuilder) super.load(imageFile);
    }

    public ImageRequestBuilder loadResourceId(Integer resourceId) {
        return (ImageRequestBuilder) super.load(resourceId);
    }

    public ImageRequestBuilder loadObject(Object model) {
        return (ImageRequestBuilder) super.x(model);
    }

    public ImageRequestBuilder loadString(String string) {
        return (ImageRequestBuilder) super.load(string);
    }

}
