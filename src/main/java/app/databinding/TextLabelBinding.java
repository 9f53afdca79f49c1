/*
 * Abstract view holder for a layout with one text label, which a subclass constructor stores as a
 * final non-null field; the other arguments go to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * 文本标签的绑定数据
 * 包含标签文本内容
 */
public abstract class TextLabelBinding extends ViewDataBinding {
    @NonNull
    public final TextView label;

    public TextLabelBinding(Object bindingComponent, View root, int localFieldCount
            , TextView label
            ) {
        super(bindingComponent, root, localFieldCount);
        this.label = label;
    }
}
