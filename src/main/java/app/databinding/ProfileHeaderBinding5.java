/*
 * Abstract data-binding base for a profile header. It holds an avatar, a toolbar, a loading
 * animation, badge views and rows of label and value texts as public final fields. A generated
 * subclass supplies every view to the constructor, which first lets ViewDataBinding take the
 * binding component, root and field count and then stores the references. No lookup, dirty
 * tracking or binding logic lives here.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class ProfileHeaderBinding5 extends ViewDataBinding {

    public final AvatarView avatar;

    public final ConstraintLayout contentLayout;

    /**
     * A ConstraintLayout Group sets visibility for all the views it references at once, so
     * changing its visibility changes every member together.
     */
    public final Group badgeGroup;

    public final AppCompatImageView badgeImage;

    public final LottieAnimationView loadingAnimation;

    /**
     * Typed as a plain View, so any view class in the layout can back it.
     */
    public final View divider;

    public final MaterialToolbar toolbar;

    public final VectorCompatTextView titleText;

    public final VectorCompatTextView subtitleText;

    public final JTNameTextView nameText;

    public final AppCompatTextView infoText;

    public final VectorCompatTextView firstLabelText;

    public final VectorCompatTextView secondLabelText;

    public final VectorCompatTextView thirdLabelText;

    /**
     * Unlike the three label texts above it, this one is an AppCompatTextView. Code that treats
     * all four labels alike must not cast it to VectorCompatTextView.
     */
    public final AppCompatTextView fourthLabelText;

    public final VectorCompatTextView firstValueText;

    public final VectorCompatTextView secondValueText;

    public final VectorCompatTextView thirdValueText;

    /**
     * The parameter order must match the generated subclass's call exactly. Several parameters
     * share the type VectorCompatTextView, so swapping two of them still compiles but stores the
     * wrong views in the fields.
     */
    public ProfileHeaderBinding5(Object _bindingComponent, View _root, int _localFieldCount
        , AvatarView avatar, ConstraintLayout contentLayout, Group badgeGroup, AppCompatImageView badgeImage
        , LottieAnimationView loadingAnimation, View divider, MaterialToolbar toolbar
        , VectorCompatTextView titleText, VectorCompatTextView subtitleText
        , JTNameTextView nameText, AppCompatTextView infoText
        , VectorCompatTextView firstLabelText, VectorCompatTextView secondLabelText
        , VectorCompatTextView thirdLabelText, AppCompatTextView fourthLabelText
        , VectorCompatTextView firstValueText, VectorCompatTextView secondValueText
        , VectorCompatTextView thirdValueText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.contentLayout = contentLayout;
        this.badgeGroup = badgeGroup;
        this.badgeImage = badgeImage;
        this.loadingAnimation = loadingAnimation;
        this.divider = divider;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.nameText = nameText;
        this.infoText = infoText;
        this.firstLabelText = firstLabelText;
        this.secondLabelText = secondLabelText;
        this.thirdLabelText = thirdLabelText;
        this.fourthLabelText = fourthLabelText;
        this.firstValueText = firstValueText;
        this.secondValueText = secondValueText;
        this.thirdValueText = thirdValueText;
    }

    
}
