/*
 * Declares the views of a screen with a toolbar, a list, eight images, a header and footer text
 * and a divider, as an abstract data binding base. A concrete subclass resolves every view from
 * the inflated tree and passes them to the constructor. The constructor forwards the binding
 * component, root and local field count to ViewDataBinding, then stores each view once in a final
 * field. The order of the image parameters differs from their numbered names, so a subclass must
 * pass views by position exactly as the signature lists them.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Views and variables of the layout that RecyclerToolbarBinding9 binds; the concrete binding
 * passes every view to this constructor.
 */
public abstract class RecyclerToolbarBaseBinding extends ViewDataBinding {

    @NonNull
    public final VectorCompatTextView footerText;

    /**
     * Typed as plain View, so only View methods are available without a cast.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final AppCompatImageView sixthImage;

    @NonNull
    public final AppCompatImageView secondImage;

    @NonNull
    public final AppCompatImageView seventhImage;

    @NonNull
    public final AppCompatImageView thirdImage;

    @NonNull
    public final AppCompatImageView fifthImage;

    @NonNull
    public final AppCompatImageView firstImage;

    @NonNull
    public final AppCompatImageView eighthImage;

    @NonNull
    public final AppCompatImageView fourthImage;

    @NonNull
    public final VectorCompatTextView headerText;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * The parameter order is the contract: sixthImage comes third and firstImage eighth, and
     * swapping two images of the same type would still compile.
     */
    public RecyclerToolbarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            VectorCompatTextView footerText, View dividerView, AppCompatImageView sixthImage,
            AppCompatImageView secondImage, AppCompatImageView seventhImage,
            AppCompatImageView thirdImage, AppCompatImageView fifthImage,
            AppCompatImageView firstImage, AppCompatImageView eighthImage,
            AppCompatImageView fourthImage, VectorCompatTextView headerText,
            RecyclerView recyclerView, MaterialToolbar toolbar) {
        // Must run first; ViewDataBinding records the root and sizes its listener store from
        // _localFieldCount.
        super(_bindingComponent, _root, _localFieldCount);
        this.footerText = footerText;
        this.dividerView = dividerView;
        this.sixthImage = sixthImage;
        this.secondImage = secondImage;
        this.seventhImage = seventhImage;
        this.thirdImage = thirdImage;
        this.fifthImage = fifthImage;
        this.firstImage = firstImage;
        this.eighthImage = eighthImage;
        this.fourthImage = fourthImage;
        this.headerText = headerText;
        this.recyclerView = recyclerView;
        this.toolbar = toolbar;
    }
}
