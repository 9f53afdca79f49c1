/*
 * Abstract data-binding base for a toolbar with a back image and title, subtitle and action texts,
 * exposed as public final fields. The constructor hands the binding component, root and field
 * count to ViewDataBinding. It then stores, in parameter order, the five views that a generated
 * subclass found.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;

public abstract class ToolbarTextBinding3 extends ViewDataBinding {

    public final AppCompatImageView backImage;

    public final MaterialToolbar toolbar;

    public final AppCompatTextView titleText;

    public final AppCompatTextView subtitleText;

    public final AppCompatTextView actionText;

    public ToolbarTextBinding3(Object _bindingComponent, View _root, int _localFieldCount
        , AppCompatImageView backImage, MaterialToolbar toolbar, AppCompatTextView titleText
        , AppCompatTextView subtitleText, AppCompatTextView actionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backImage = backImage;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.actionText = actionText;
    }

    
}
