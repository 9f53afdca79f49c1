/*
 * Abstract binding that stores a required title TextView and content LinearLayout passed in by a
 * subclass, with no binding logic of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class TitleContentBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout contentLayout;
    @NonNull
    public final TextView titleView;

    /**
     * The title view comes before the content layout, which is the reverse of the field order.
     */
    public TitleContentBinding(Object bindingComponent, @NonNull View root, int localFieldCount
            , @NonNull TextView titleView
            , @NonNull LinearLayout contentLayout
    ) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.contentLayout = contentLayout;
    }
}
