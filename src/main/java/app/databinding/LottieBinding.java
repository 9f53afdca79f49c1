/*
 * Gives direct access to two FrameLayouts, a LottieAnimationView and a TextView of one layout.
 * Both frames share a type, so the constructor's first two view arguments bind by position only.
 * Passing them swapped compiles but exchanges loadingFrame and contentFrame.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class LottieBinding extends androidx.databinding.ViewDataBinding {
   @NonNull
   public final android.widget.FrameLayout loadingFrame;
   @NonNull
   public final android.widget.FrameLayout contentFrame;
   @NonNull
   public final com.airbnb.lottie.LottieAnimationView animation;
   @NonNull
   public final android.widget.TextView label;
   public LottieBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.FrameLayout loadingFrame, android.widget.FrameLayout contentFrame, com.airbnb.lottie.LottieAnimationView animation, android.widget.TextView label) {
       super(_bindingComponent, _root, _localFieldCount);
       this.loadingFrame = loadingFrame;
       this.contentFrame = contentFrame;
       this.animation = animation;
       this.label = label;
   }
}
