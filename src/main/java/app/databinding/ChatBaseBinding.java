/*
 * Holds four views of one layout, an image, a LinearLayout, a text view and the ConstraintLayout
 * root, as public final fields, so callers reach them directly instead of searching the view tree.
 * A subclass constructor supplies the views after ViewDataBinding receives the binding component,
 * root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class ChatBaseBinding extends androidx.databinding.ViewDataBinding {
   @NonNull
   public final androidx.appcompat.widget.AppCompatImageView icon;
   @NonNull
   public final android.widget.LinearLayout layout;
   @NonNull
   public final androidx.appcompat.widget.AppCompatTextView label;
   @NonNull
   public final androidx.constraintlayout.widget.ConstraintLayout root;
   public ChatBaseBinding(Object _bindingComponent, View _root, int _localFieldCount, androidx.appcompat.widget.AppCompatImageView icon, android.widget.LinearLayout layout, androidx.appcompat.widget.AppCompatTextView label, androidx.constraintlayout.widget.ConstraintLayout root) {
       super(_bindingComponent, _root, _localFieldCount);
       this.icon = icon;
       this.layout = layout;
       this.label = label;
       this.root = root;
   }
}
