/*
 * Keeps a typed reference to a single NoScrollRecyclerView, which a subclass finds and passes in;
 * there are no variables or bound data.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.NoScrollRecyclerView;

public abstract class NoScrollListBinding extends ViewDataBinding {
    @NonNull
    public final NoScrollRecyclerView recyclerView;

    public NoScrollListBinding(Object _bindingComponent, View _root, int _localFieldCount, NoScrollRecyclerView recyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.recyclerView = recyclerView;
    }

}
