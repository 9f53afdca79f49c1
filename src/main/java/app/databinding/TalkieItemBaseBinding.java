/*
 * Gathers twenty-six fields into final fields, including two RecyclerViews, custom pulse and
 * notification views and an AvatarItemBinding3 object. A concrete subclass maps them from its
 * layout and passes them positionally to the constructor. The constructor first gives the binding
 * component, root and local field count to ViewDataBinding. No variables or methods are declared
 * beyond that.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.talkie.JTRipplePulseView;
import com.zenrimex.cyvabex.talkie.JTTalkiePlayingNotificationView;

/**
 * Views and variables of the layout that TalkieItemBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class TalkieItemBaseBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView headerImage;

    /**
     * Typed as plain View, like optionDivider, so only View methods are available without a cast.
     */
    @NonNull
    public final View pulseBackground;

    @NonNull
    public final AppCompatImageView pulseIcon;

    @NonNull
    public final ConstraintLayout pulseLayout;

    @NonNull
    public final ConstraintLayout optionLayout;

    @NonNull
    public final ConstraintLayout actionLayout;

    @NonNull
    public final ConstraintLayout infoLayout;

    /**
     * contentView is a ConstraintLayout despite its generic name.
     */
    @NonNull
    public final ConstraintLayout contentView;

    @NonNull
    public final MaterialCardView controlCard;

    @NonNull
    public final View optionDivider;

    /**
     * The four option and action images interleave as option end, action start, option start,
     * action end, and the constructor takes them in that order.
     */
    @NonNull
    public final AppCompatImageView optionImageEnd;

    @NonNull
    public final AppCompatImageView actionImageStart;

    @NonNull
    public final AppCompatImageView optionImageStart;

    @NonNull
    public final AppCompatImageView actionImageEnd;

    @NonNull
    public final AppCompatImageView leadingImage;

    @NonNull
    public final AppCompatImageView trailingImage;

    /**
     * Typed as AvatarItemBinding3 from this package rather than a widget class.
     */
    @NonNull
    public final AvatarItemBinding3 headerInclude;

    @NonNull
    public final JTTalkiePlayingNotificationView playingNotification;

    @NonNull
    public final JTRipplePulseView ripplePulse;

    /**
     * recyclerView and secondRecyclerView share a type, so swapping them in the constructor call
     * compiles but gives each list the other's view.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RecyclerView secondRecyclerView;

    /**
     * bottomSpace is an android.widget.Space, a view that only takes up room.
     */
    @NonNull
    public final Space bottomSpace;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView infoTitle;

    @NonNull
    public final AppCompatTextView infoSubtitle;

    @NonNull
    public final AppCompatTextView hintText;

    /**
     * Eight AppCompatImageView and five ConstraintLayout parameters sit among the twenty-six, so
     * the compiler catches few ordering mistakes. The subclass must pass each view in exactly this
     * sequence.
     */
    public TalkieItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AppCompatImageView headerImage, View pulseBackground, AppCompatImageView pulseIcon,
            ConstraintLayout pulseLayout, ConstraintLayout optionLayout,
            ConstraintLayout actionLayout, ConstraintLayout infoLayout,
            ConstraintLayout contentView, MaterialCardView controlCard, View optionDivider,
            AppCompatImageView optionImageEnd, AppCompatImageView actionImageStart,
            AppCompatImageView optionImageStart, AppCompatImageView actionImageEnd,
            AppCompatImageView leadingImage, AppCompatImageView trailingImage,
            AvatarItemBinding3 headerInclude, JTTalkiePlayingNotificationView playingNotification,
            JTRipplePulseView ripplePulse, RecyclerView recyclerView,
            RecyclerView secondRecyclerView, Space bottomSpace, MaterialToolbar toolbar,
            AppCompatTextView infoTitle, AppCompatTextView infoSubtitle,
            AppCompatTextView hintText) {
        // The superclass is built first, before any field below is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.headerImage = headerImage;
        this.pulseBackground = pulseBackground;
        this.pulseIcon = pulseIcon;
        this.pulseLayout = pulseLayout;
        this.optionLayout = optionLayout;
        this.actionLayout = actionLayout;
        this.infoLayout = infoLayout;
        this.contentView = contentView;
        this.controlCard = controlCard;
        this.optionDivider = optionDivider;
        this.optionImageEnd = optionImageEnd;
        this.actionImageStart = actionImageStart;
        this.optionImageStart = optionImageStart;
        this.actionImageEnd = actionImageEnd;
        this.leadingImage = leadingImage;
        this.trailingImage = trailingImage;
        this.headerInclude = headerInclude;
        this.playingNotification = playingNotification;
        this.ripplePulse = ripplePulse;
        this.recyclerView = recyclerView;
        this.secondRecyclerView = secondRecyclerView;
        this.bottomSpace = bottomSpace;
        this.toolbar = toolbar;
        this.infoTitle = infoTitle;
        this.infoSubtitle = infoSubtitle;
        // hintText is the last of the three AppCompatTextView arguments, after infoTitle and
        // infoSubtitle. All twenty-six fields are final, so they are set only here.
        this.hintText = hintText;
    }
}
