/*
 * Holds final references to a RecyclerView, a MaterialToolbar and a QuadImageViewBinding. The
 * subclass passes each once through the constructor, and ViewDataBinding gets the component, root
 * and observed-field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * Views and variables of the layout that RecyclerToolbarBinding13 binds; the concrete binding
 * passes every view to this constructor.
 */
public abstract class BaseRecyclerToolbarBinding2 extends ViewDataBinding {

    /**
     * This field is a binding object rather than a View, so the views of that part of the layout
     * are reached through it.
     */
    @NonNull
    public final QuadImageViewBinding quadImageLayout;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaterialToolbar toolbar;

    public BaseRecyclerToolbarBinding2(Object _bindingComponent, View _root, int _localFieldCount,
            QuadImageViewBinding quadImageLayout, RecyclerView recyclerView,
            MaterialToolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.quadImageLayout = quadImageLayout;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
}
