/*
 * Holds an emoji-capable text view and a plain label view for subclasses and callers, and passes
 * the binding setup on to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

public abstract class EmojiTextBinding2 extends ViewDataBinding {

  @NonNull
  public final EmojiAppCompatTextView emojiTextView;

  @NonNull
  public final TextView labelView;

  /**
   * Stores both views exactly as given, after the superclass is set up with the component, root
   * and field count.
   */
  public EmojiTextBinding2(Object _bindingComponent, View _root, int _localFieldCount,
      EmojiAppCompatTextView emojiTextView, TextView labelView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.emojiTextView = emojiTextView;
    this.labelView = labelView;
  }

}
