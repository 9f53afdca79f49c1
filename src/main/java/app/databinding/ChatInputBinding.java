package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

/**
 * 聊天消息的绑定数据
 * 包含文本和容器布局
 */
public abstract class ChatInputBinding extends ViewDataBinding {

  @NonNull public final LinearLayout contentLayout;
  @NonNull public final EmojiAppCompatTextView textInput;
  @NonNull 
  public final ConstraintLayout rootContainer;

  /**
   * The LinearLayout argument is the row's content, not its root: getRoot() returns the root View
   * passed to super.
   */
  public ChatInputBinding(Object bindingComponent, View root, int dirtyFlagsLen,
      LinearLayout linearLayout, EmojiAppCompatTextView emojiAppCompatTextView,
      ConstraintLayout container) {
    super(bindingComponent, root, dirtyFlagsLen);
    this.contentLayout = linearLayout;
    this.textInput = emojiAppCompatTextView;
    this.rootContainer = container;
  }
}
