/*
 * Holds a RecyclerView and a Toolbar of one layout, set once through the constructor, with the
 * list first in the argument order.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerToolbarBinding4 extends ViewDataBinding {

    public final RecyclerView recyclerView;

    public final Toolbar toolbar;

    public RecyclerToolbarBinding4(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, Toolbar toolbar
    ) {
        super(_bindingComponent, _root, _localFieldCount);

        this.recyclerView = recyclerView;
        this.toolbar = toolbar;

    }

}
