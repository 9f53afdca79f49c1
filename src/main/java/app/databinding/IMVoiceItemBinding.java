package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.im.view.IMProgressView;
import com.zenrimex.cyvabex.im.view.IMVoiceView;

/**
 * Holds the views of a voice item. Constructor argument order fixes which bindings slot feeds
 * which final field.
 */
public abstract class IMVoiceItemBinding extends ViewDataBinding {
    @NonNull
    public final IMVoiceView voiceView;
    @NonNull
    public final View spacer;
    @NonNull
    public final IMProgressView progressView;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout root;

    public IMVoiceItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , IMVoiceView voiceView
        , View spacer
        , IMProgressView progressView
        , androidx.constraintlayout.widget.ConstraintLayout root
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.voiceView = voiceView;
        this.spacer = spacer;
        this.progressView = progressView;
        this.root = root;
    }
}
