/*
 * Keeps typed references to a video layout and a constraint layout named left; the constructor
 * takes the video layout first and the left container second, and no data is bound.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.im.view.IMVideoLayout;

public abstract class VideoLayoutBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout left;
    @NonNull
    public final IMVideoLayout videoLayout;

    public VideoLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, IMVideoLayout videoLayout, ConstraintLayout left) {
        super(_bindingComponent, _root, _localFieldCount);
        this.videoLayout = videoLayout;
        this.left = left;
    }

}
