/*
 * Holds a Lottie animation view and a stored path. The subclass implements setPath, and getPath
 * reads the stored value back.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottiePathBinding extends ViewDataBinding {

    public final LottieAnimationView animation;

    public String mPath;

    public LottiePathBinding(Object _bindingComponent, View _root, int _localFieldCount, LottieAnimationView animation
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.animation = animation;

    }

    public abstract void setPath(String path);

    /**
     * Returns mPath as it is, which is null until something assigns it.
     */
    public String getPath() {
        return mPath;
    }
}
