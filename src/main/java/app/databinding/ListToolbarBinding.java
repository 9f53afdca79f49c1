/*
 * Keeps final references to a RecyclerView and a Toolbar, set once from a subclass constructor
 * after the base ViewDataBinding is initialised.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ListToolbarBinding extends ViewDataBinding {
    public final RecyclerView recycler;
    public final Toolbar toolbar;

    public ListToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView recycler
        , Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recycler = recycler;
        this.toolbar = toolbar;
    }
}
