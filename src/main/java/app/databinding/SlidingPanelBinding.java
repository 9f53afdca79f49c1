/*
 * Gathers eleven views of a layout built on a SlidingUpPanelLayout as public final fields. They
 * include two FloatingActionButtons, a RecyclerView, a MaterialToolbar and the plain View fields
 * divider and line. A subclass constructor supplies all of them in one call, after ViewDataBinding
 * takes the binding component, root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class SlidingPanelBinding extends androidx.databinding.ViewDataBinding {
   @NonNull
   public final com.google.android.material.floatingactionbutton.FloatingActionButton fab;
   @NonNull
   public final com.google.android.material.floatingactionbutton.FloatingActionButton fabSecondary;
   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView avatar;
   @NonNull
   public final android.widget.FrameLayout frame;
   @NonNull
   public final androidx.recyclerview.widget.RecyclerView recycler;
   @NonNull
   public final View divider;
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout container;
   @NonNull
   public final com.sothree.slidinguppanel.SlidingUpPanelLayout slidingPanel;
   @NonNull
   public final com.google.android.material.appbar.MaterialToolbar toolbar;
   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView title;
   @NonNull
   public final View line;
   /**
    * Views bind by position only. fab and fabSecondary share a type, as do divider and line, so
    * passing either pair swapped compiles but leaves each field holding the other view.
    */
   public SlidingPanelBinding(Object _bindingComponent, View _root, int _localFieldCount, com.google.android.material.floatingactionbutton.FloatingActionButton fab, com.google.android.material.floatingactionbutton.FloatingActionButton fabSecondary, androidx.appcompat.widget.AppCompatImageView avatar, android.widget.FrameLayout frame, androidx.recyclerview.widget.RecyclerView recycler, View divider, androidx.constraintlayout.widget.ConstraintLayout container, com.sothree.slidinguppanel.SlidingUpPanelLayout slidingPanel, com.google.android.material.appbar.MaterialToolbar toolbar, androidx.appcompat.widget.AppCompatTextView title, View line) {
       super(_bindingComponent, _root, _localFieldCount);
       this.fab = fab;
       this.fabSecondary = fabSecondary;
       this.avatar = avatar;
       this.frame = frame;
       this.recycler = recycler;
       this.divider = divider;
       this.container = container;
       this.slidingPanel = slidingPanel;
       this.toolbar = toolbar;
       this.title = title;
       this.line = line;
   }
}
