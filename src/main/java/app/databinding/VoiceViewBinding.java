/*
 * Keeps typed references to a voice view and a constraint layout named left, passed to the
 * constructor in that order; the class binds no data and declares no variables.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.im.view.IMVoiceView;

public abstract class VoiceViewBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout left;
    @NonNull
    public final IMVoiceView voiceView;

    public VoiceViewBinding(Object _bindingComponent, View _root, int _localFieldCount, IMVoiceView voiceView, ConstraintLayout left) {
        super(_bindingComponent, _root, _localFieldCount);
        this.voiceView = voiceView;
        this.left = left;
    }

}
