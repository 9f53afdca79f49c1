/*
 * Holds a zoomable PhotoView, a ProgressWheel and a message text view for subclasses and callers,
 * and passes the binding setup on to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class PhotoProgressBinding extends ViewDataBinding {

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ProgressWheel progressWheel;

  @NonNull
  public final AppCompatTextView messageView;

  /**
   * Sets up the superclass with the component, root and field count, then stores the three views
   * exactly as given, with no null check.
   */
  public PhotoProgressBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView photoView, ProgressWheel progressWheel, AppCompatTextView messageView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoView = photoView;
    this.progressWheel = progressWheel;
    this.messageView = messageView;
  }

}
