/*
 * Abstract binding holding five emoji-capable text views and one vector text view, each assigned
 * once after ViewDataBinding receives the component, root and local field count.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class EmojiTextBinding extends ViewDataBinding {
    public final EmojiAppCompatTextView detailText;
    public final EmojiAppCompatTextView footerText;
    public final EmojiAppCompatTextView statusText;
    public final EmojiAppCompatTextView subtitleText;
    public final EmojiAppCompatTextView titleText;
    public final VectorCompatTextView vectorText;

    /**
     * The five emoji views are taken in the order title, subtitle, detail, status, footer. Because
     * they share one type, a misordered call compiles but fills the wrong fields.
     */
    public EmojiTextBinding(Object object, View view, int i, EmojiAppCompatTextView emojiAppCompatTextView, EmojiAppCompatTextView emojiAppCompatTextView2, EmojiAppCompatTextView emojiAppCompatTextView3, EmojiAppCompatTextView emojiAppCompatTextView4, EmojiAppCompatTextView emojiAppCompatTextView5, VectorCompatTextView vectorCompatTextView) {
        super(object, view, i);
        this.titleText = emojiAppCompatTextView;
        this.subtitleText = emojiAppCompatTextView2;
        this.detailText = emojiAppCompatTextView3;
        this.statusText = emojiAppCompatTextView4;
        this.footerText = emojiAppCompatTextView5;
        this.vectorText = vectorCompatTextView;
    }
}
