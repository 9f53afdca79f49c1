/*
 * Holds a linked-text view and its ConstraintLayout container for subclasses and callers, and
 * leaves the rest of the binding setup to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.view.JTLinkedTextView;

public abstract class LinkedTextBinding2 extends ViewDataBinding {

  @NonNull
  public final JTLinkedTextView linkedTextView;

  @NonNull
  public final ConstraintLayout containerLayout;

  /**
   * Sets up the superclass first and then stores both views exactly as passed, with no null check
   * here.
   */
  public LinkedTextBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      JTLinkedTextView linkedTextView, ConstraintLayout containerLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.linkedTextView = linkedTextView;
    this.containerLayout = containerLayout;
  }

}
