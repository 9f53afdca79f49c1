/*
 * Holds final references to seventeen views of one layout, so callers can reach them without
 * lookups. These are a plain View, three JTFlipTextViews, two AppCompatImageViews, two Spaces, a
 * MaterialToolbar and eight AppCompatTextViews. The subclass sets each field once through the
 * constructor. ViewDataBinding receives the component, root and observed-field count and does any
 * rebinding.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.JTFlipTextView;

/**
 * Views and variables of the layout that FlipTextToolbarBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseFlipTextToolbarBinding extends ViewDataBinding {

    /**
     * Typed as plain View, so only View methods apply without a cast.
     */
    @NonNull
    public final View view15;

    @NonNull
    public final JTFlipTextView flipText7;

    @NonNull
    public final JTFlipTextView flipText9;

    @NonNull
    public final JTFlipTextView flipText11;

    @NonNull
    public final AppCompatImageView image2;

    @NonNull
    public final AppCompatImageView image4;

    /**
     * A Space draws nothing and only takes up room in the layout.
     */
    @NonNull
    public final Space space13;

    @NonNull
    public final Space space5;

    @NonNull
    public final MaterialToolbar toolbar3;

    @NonNull
    public final AppCompatTextView text16;

    @NonNull
    public final AppCompatTextView text8;

    @NonNull
    public final AppCompatTextView text10;

    @NonNull
    public final AppCompatTextView text12;

    @NonNull
    public final AppCompatTextView text6;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView text17;

    @NonNull
    public final AppCompatTextView text14;

    /**
     * The parameter order does not follow the numeric name suffixes: for example text16 comes
     * before text8 and text6. The eight AppCompatTextView arguments can be swapped without a
     * compile error, so the subclass must pass them by position exactly as listed.
     */
    public BaseFlipTextToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
            View view15, JTFlipTextView flipText7, JTFlipTextView flipText9,
            JTFlipTextView flipText11, AppCompatImageView image2, AppCompatImageView image4,
            Space space13, Space space5, MaterialToolbar toolbar3, AppCompatTextView text16,
            AppCompatTextView text8, AppCompatTextView text10, AppCompatTextView text12,
            AppCompatTextView text6, AppCompatTextView titleText, AppCompatTextView text17,
            AppCompatTextView text14) {
        super(_bindingComponent, _root, _localFieldCount);
        this.view15 = view15;
        this.flipText7 = flipText7;
        this.flipText9 = flipText9;
        this.flipText11 = flipText11;
        this.image2 = image2;
        this.image4 = image4;
        this.space13 = space13;
        this.space5 = space5;
        this.toolbar3 = toolbar3;
        this.text16 = text16;
        this.text8 = text8;
        this.text10 = text10;
        this.text12 = text12;
        this.text6 = text6;
        this.titleText = titleText;
        this.text17 = text17;
        this.text14 = text14;
    }
}
