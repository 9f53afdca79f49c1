/*
 * Holds final references to the views of an empty-state layout: a frame with a Lottie animation,
 * an emoji-capable text view and the root constraint layout, so a subclass can bind them.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottieEmptyBinding extends ViewDataBinding {
  public final FrameLayout animationFrame;

  public final LottieAnimationView animationView;

  public final EmojiAppCompatTextView textView;

  public final ConstraintLayout rootLayout;

  /**
   * Stores each view after the ViewDataBinding setup; every field is final, so all views must be
   * supplied here.
   */
  public LottieEmptyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout animationFrame, LottieAnimationView animationView,
      EmojiAppCompatTextView textView, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationFrame = animationFrame;
    this.animationView = animationView;
    this.textView = textView;
    this.rootLayout = rootLayout;
  }
}
