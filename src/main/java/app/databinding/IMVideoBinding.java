/*
 * Abstract view holder for an IM video message: it keeps the video layout and its ConstraintLayout
 * container as final non-null fields, which a subclass constructor supplies once.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.im.view.IMVideoLayout;

/**
 * IM 视频消息的绑定数据
 * 包含视频布局和容器布局
 */
public abstract class IMVideoBinding extends ViewDataBinding {

    @NonNull public final IMVideoLayout videoLayout;
    @NonNull 
    public final ConstraintLayout rootContainer;

    /**
     * The third argument is passed to ViewDataBinding unchanged.
     */
    public IMVideoBinding(Object bindingComponent, View root, int dirtyFlags,
            IMVideoLayout videoLayout, ConstraintLayout rootContainer) {
        super(bindingComponent, root, dirtyFlags);
        this.videoLayout = videoLayout;
        this.rootContainer = rootContainer;
    }
}
