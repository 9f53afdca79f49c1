/*
 * Declares typed references for a toolbar screen with a back icon, title and subtitle text, and a
 * ripple view. They are set once by the constructor for use by subclasses and callers. No binding
 * logic lives here.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.talkie.JTRipplePulseView;

public abstract class ToolbarRippleBinding extends ViewDataBinding {

    @NonNull
    public final androidx.appcompat.widget.AppCompatImageView backIcon;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView subtitleText;

    @NonNull
    public final com.google.android.material.appbar.MaterialToolbar toolbar;

    @NonNull
    public final com.zenrimex.cyvabex.talkie.JTRipplePulseView ripplePulse;

    @NonNull
    public final androidx.appcompat.widget.AppCompatTextView titleText;


    /**
     * The parameter order differs from the field order. titleText and subtitleText share a type,
     * so swapping them compiles silently. Arguments are stored without null checks.
     */
    public ToolbarRippleBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageView backIcon,
                                   JTRipplePulseView ripplePulse, MaterialToolbar toolbar,
                                   AppCompatTextView titleText, AppCompatTextView subtitleText) {
        super(bindingComponent, root, localFieldCount);
        this.backIcon = backIcon;
        this.ripplePulse = ripplePulse;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }



}
