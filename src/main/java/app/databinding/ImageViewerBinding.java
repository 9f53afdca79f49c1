/*
 * Abstract data-binding holder for an image viewer layout. A subclass supplies a subsampling
 * zoomable image view, a progress wheel and a text view, which are stored in final fields after
 * base setup.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class ImageViewerBinding extends ViewDataBinding {

    public final SubsamplingScaleImageView imageView;

    public final ProgressWheel progressWheel;

    public final AppCompatTextView textView;

    /**
     * The progress wheel comes before the image view in the argument list, unlike the field order.
     */
    public ImageViewerBinding(Object _bindingComponent, View _root, int _localFieldCount, ProgressWheel progressWheel, SubsamplingScaleImageView imageView, AppCompatTextView textView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.progressWheel = progressWheel;
        this.imageView = imageView;
        this.textView = textView;
    }

}
