/*
 * Holds final references to fourteen views of one layout, so callers need no lookups. They are an
 * AvatarView, a ConstraintLayout, a LottieAnimationView, a RecyclerView, a plain View, a
 * MaterialToolbar, a JTNameTextView, two AppCompatTextViews and five VectorCompatTextViews. The
 * subclass passes each view once through the constructor. The component, root and observed-field
 * count go to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Views and variables of the layout that ProfileHeaderBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseProfileBinding extends ViewDataBinding {

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * The view plays nothing until an animation is set on it, and this class sets none.
     */
    @NonNull
    public final LottieAnimationView animationView;

    /**
     * A RecyclerView shows no items until an adapter and a layout manager are set, and this class
     * sets neither.
     */
    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Typed as plain View, so only View methods apply without a cast.
     */
    @NonNull
    public final View dividerView;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final VectorCompatTextView thirdActionText;

    @NonNull
    public final JTNameTextView nameText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final VectorCompatTextView fifthActionText;

    @NonNull
    public final AppCompatTextView descriptionText;

    @NonNull
    public final VectorCompatTextView secondActionText;

    @NonNull
    public final VectorCompatTextView firstActionText;

    @NonNull
    public final VectorCompatTextView fourthActionText;

    /**
     * The five VectorCompatTextView parameters come in the order third, fifth, second, first,
     * fourth, not in name order. They share a type, so the subclass must keep this exact position
     * order or each field points at a different view than its name says.
     */
    public BaseProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AvatarView avatar, ConstraintLayout contentLayout, LottieAnimationView animationView,
            RecyclerView recyclerView, View dividerView, MaterialToolbar toolbar,
            VectorCompatTextView thirdActionText, JTNameTextView nameText,
            AppCompatTextView subtitleText, VectorCompatTextView fifthActionText,
            AppCompatTextView descriptionText, VectorCompatTextView secondActionText,
            VectorCompatTextView firstActionText, VectorCompatTextView fourthActionText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.contentLayout = contentLayout;
        this.animationView = animationView;
        this.recyclerView = recyclerView;
        this.dividerView = dividerView;
        this.toolbar = toolbar;
        this.thirdActionText = thirdActionText;
        this.nameText = nameText;
        this.subtitleText = subtitleText;
        this.fifthActionText = fifthActionText;
        this.descriptionText = descriptionText;
        this.secondActionText = secondActionText;
        this.firstActionText = firstActionText;
        this.fourthActionText = fourthActionText;
    }
}
