/*
 * Exposes a RecyclerView and a MaterialToolbar as public final fields. A subclass constructor
 * supplies them after ViewDataBinding has stored the binding component, root and local field
 * count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class RecyclerToolbarAbstractBinding extends androidx.databinding.ViewDataBinding {
   @NonNull
   public final androidx.recyclerview.widget.RecyclerView recycler;
   @NonNull
   public final com.google.android.material.appbar.MaterialToolbar toolbar;
   public RecyclerToolbarAbstractBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.recyclerview.widget.RecyclerView recycler, com.google.android.material.appbar.MaterialToolbar toolbar) {
       super(_bindingComponent, _root, _localFieldCount);
       this.recycler = recycler;
       this.toolbar = toolbar;
   }
}
