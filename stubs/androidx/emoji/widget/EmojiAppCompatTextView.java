/*
 * Stand-in for androidx.emoji:emoji-appcompat's EmojiAppCompatTextView, which the registry doesn't
 * serve. A plain AppCompatTextView: AppCompat 1.7 already draws emoji through emoji2 on its own.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EmojiAppCompatTextView extends AppCompatTextView {
    public EmojiAppCompatTextView(Context context) {
        super(context);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
