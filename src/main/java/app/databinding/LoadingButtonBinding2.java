/*
 * Keeps a ProgressLoadingButton, an EditText and a Toolbar from one layout as final fields, so
 * callers use them without searching the view tree. The views arrive in that order through the
 * constructor, after ViewDataBinding receives the binding component, root and field count.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class LoadingButtonBinding2 extends androidx.databinding.ViewDataBinding {
   @NonNull
   public final com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton loadingButton;
   @NonNull
   public final android.widget.EditText input;
   @NonNull
   public final androidx.appcompat.widget.Toolbar toolbar;
   public LoadingButtonBinding2(Object _bindingComponent, View _root, int _localFieldCount, com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton loadingButton, android.widget.EditText input, androidx.appcompat.widget.Toolbar toolbar) {
       super(_bindingComponent, _root, _localFieldCount);
       this.loadingButton = loadingButton;
       this.input = input;
       this.toolbar = toolbar;
   }
}
