package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Views and variables of the layout that ListBinding binds; the concrete binding passes every view
 * to this constructor.
 */
public abstract class ListBindingBase extends ViewDataBinding {

    @NonNull
    public final RecyclerView recyclerView;

    public ListBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
            RecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }
}
