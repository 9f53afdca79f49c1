/*
 * Holds the list, search and toolbar views of a searchable list screen as public final fields. The
 * constructor assigns each one once, and a concrete subclass calls it with views from its own
 * bindings array.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.PinnedHeaderListView;

/**
 * Views and variables of the layout that ToolbarSearchBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class FragmentNavCountryListBinding extends ViewDataBinding {

    @NonNull
    public final PinnedHeaderListView listView;

    @NonNull
    public final SearchView searchView;

    @NonNull
    public final Toolbar toolbar;

    public FragmentNavCountryListBinding(Object _bindingComponent, View _root,
            int _localFieldCount, PinnedHeaderListView listView, SearchView searchView,
            Toolbar toolbar) {
        // Superclass first, as Java requires, and then the three fields. The local field count
        // passes through unchanged.
        super(_bindingComponent, _root, _localFieldCount);
        this.listView = listView;
        this.searchView = searchView;
        this.toolbar = toolbar;
    }
}
