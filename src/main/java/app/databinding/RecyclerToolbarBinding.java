/*
 * Abstract binding base that keeps a RecyclerView and a MaterialToolbar as final fields, set once
 * by the subclass constructor from its mapped views.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class RecyclerToolbarBinding extends ViewDataBinding {

    // views
    public final RecyclerView recyclerView;
    public final MaterialToolbar toolbar;

    /**
     * The subclass passes the views already found in the layout; this constructor only forwards
     * the binding component, root and local field count to ViewDataBinding.
     */
    public RecyclerToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView recyclerView
        , MaterialToolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }

}
