/*
 * Abstract view holder that keeps one AppCompatTextView title passed in by a subclass constructor,
 * and forwards the remaining arguments unchanged to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * 标题文本的绑定数据
 */
public abstract class TitleTextBinding4 extends ViewDataBinding {

    @NonNull public final AppCompatTextView titleTextView;

    public TitleTextBinding4(Object bindingComponent, View root, int dirtyFlagsLen, 
            AppCompatTextView titleTextView) {
        super(bindingComponent, root, dirtyFlagsLen);
        this.titleTextView = titleTextView;
    }
}
