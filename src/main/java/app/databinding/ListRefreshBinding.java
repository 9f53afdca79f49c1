/*
 * Holds final references to a card, a list, a swipe refresh layout, a toolbar and an empty-state
 * text view. Each is assigned once from the constructor arguments, in the order given.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class ListRefreshBinding extends ViewDataBinding {

    public ListRefreshBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.google.android.material.card.MaterialCardView card
        , com.zenrimex.cyvabex.view.JTRecyclerView recycler
        , androidx.swiperefreshlayout.widget.JTMomentSwipeRefreshLayout refreshLayout
        , com.google.android.material.appbar.MaterialToolbar toolbar
        , com.zenrimex.cyvabex.view.VectorCompatTextView emptyText) {
        // The base constructor runs first. Nothing here checks the arguments, so a null view
        // passed by a subclass stays null in its field.
        super(_bindingComponent, _root, _localFieldCount);
        this.card = card;
        this.recycler = recycler;
        this.refreshLayout = refreshLayout;
        this.toolbar = toolbar;
        this.emptyText = emptyText;
    }

    public final com.google.android.material.card.MaterialCardView card;
    public final com.zenrimex.cyvabex.view.JTRecyclerView recycler;
    public final androidx.swiperefreshlayout.widget.JTMomentSwipeRefreshLayout refreshLayout;
    public final com.google.android.material.appbar.MaterialToolbar toolbar;
    public final com.zenrimex.cyvabex.view.VectorCompatTextView emptyText;
}
