/*
 * Abstract data-binding holder for a toolbar over a list with a message view. A subclass passes
 * the recycler view, the Material toolbar and the vector text view, which are stored in final
 * fields.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class ToolbarListBinding extends ViewDataBinding {

    public final MaterialToolbar toolbar;

    public final RecyclerView recyclerView;

    public final VectorCompatTextView messageView;

    /**
     * The recycler view is the first view argument, even though the toolbar field is declared
     * first.
     */
    public ToolbarListBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView recyclerView, MaterialToolbar toolbar, VectorCompatTextView messageView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
        this.messageView = messageView;
    }

}
