/*
 * Abstract view holder for a chat text row: it keeps the row's LinearLayout, emoji-capable text
 * view and ConstraintLayout container as final fields, each set once by a subclass constructor.
 */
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

  /**
   * Holds the linearLayout argument, not the View root handed to ViewDataBinding, so getRoot()
   * still returns that other view.
   */
  @NonNull public final LinearLayout root;
  @NonNull public final EmojiAppCompatTextView textInput;
  @NonNull 
  public final ConstraintLayout rootContainer;

  public ChatInputBinding(Object bindingComponent, View root, int dirtyFlagsLen,
      LinearLayout linearLayout, EmojiAppCompatTextView emojiAppCompatTextView,
      ConstraintLayout container) {
    super(bindingComponent, root, dirtyFlagsLen);
    this.root = linearLayout;
    this.textInput = emojiAppCompatTextView;
    this.rootContainer = container;
  }
}
