/*
 * Abstract view holder that pairs a Lottie animation view with a text label. A subclass
 * constructor supplies both views, and the other arguments go to ViewDataBinding unchanged.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Lottie动画的绑定数据
 * 包含动画视图和标签
 */
public abstract class LottieBinding2 extends ViewDataBinding {

  // Lottie动画视图
  @NonNull public final LottieAnimationView animationView;
  // 动画旁的文本
  @NonNull public final TextView label;

  /**
   * The views are stored as given, and no lookup happens here.
   */
  public LottieBinding2(Object bindingComponent, View root, int localFieldCount,
      LottieAnimationView animationView, TextView label) {
    super(bindingComponent, root, localFieldCount);
    this.animationView = animationView;
    this.label = label;
  }
}
