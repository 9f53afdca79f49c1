/*
 * Keeps typed references to a recycler view and a toolbar, which a subclass finds and passes to
 * the constructor in that order; the class binds no data and declares no variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerToolbarBinding8 extends ViewDataBinding {
    @NonNull
    public final RecyclerView list;
    @NonNull
    public final Toolbar toolbar;

    public RecyclerToolbarBinding8(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView list, Toolbar toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.list = list;
        this.toolbar = toolbar;
    }

}
