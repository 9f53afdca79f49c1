/*
 * Holds final references to the views of one layout and one bound value, a nullable VipPlan. The
 * views are a CheckBox, three ConstraintLayouts, a MaterialCardView, a Group, four
 * AppCompatImageViews, a LinearLayout, a MaterialToolbar and many text views. The subclass passes
 * every view once, by position, through the constructor. setPlan is abstract, so the concrete
 * binding decides how a plan is stored and applied. getPlan returns the protected field that the
 * concrete binding writes.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.vip.VipPurchaseSupportFragment.VipPlan;

/**
 * Views and variables of the layout that VipPurchaseBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class BaseVipCardBinding extends ViewDataBinding {

    /**
     * The checked state is kept in the view itself; this class neither reads it nor listens to it.
     */
    @NonNull
    public final CheckBox vipFooterCheckBox;

    @NonNull
    public final ConstraintLayout lowerLayout;

    @NonNull
    public final ConstraintLayout upperLayout;

    @NonNull
    public final ConstraintLayout vipBodyLayout;

    /**
     * A MaterialCardView is a FrameLayout with card styling, so it lays out its children stacked
     * inside it.
     */
    @NonNull
    public final MaterialCardView vipFooterCard;

    /**
     * A ConstraintLayout Group applies its visibility to each view it references, overriding what
     * was set on them one by one.
     */
    @NonNull
    public final Group vipFooterGroup;

    @NonNull
    public final AppCompatImageView lowerImage;

    @NonNull
    public final AppCompatImageView vipBodyIcon;

    @NonNull
    public final AppCompatImageView vipBodyImage;

    @NonNull
    public final AppCompatImageView upperImage;

    @NonNull
    public final LinearLayout vipFooterLayout;

    @NonNull
    public final MaterialToolbar vipToolbar;

    @NonNull
    public final TextView vipFooterActionText;

    /**
     * Unlike its TextView neighbours, this field is typed VectorCompatTextView, so its own methods
     * are reachable without a cast.
     */
    @NonNull
    public final VectorCompatTextView titleText;

    @NonNull
    public final TextView vipBodyExtraText;

    @NonNull
    public final TextView vipBodyTitleText;

    @NonNull
    public final TextView vipBodyDetailText;

    @NonNull
    public final TextView vipFooterHintText;

    @NonNull
    public final TextView upperLabel;

    @NonNull
    public final TextView vipFooterText;

    @NonNull
    public final TextView lowerLabel;

    @NonNull
    public final TextView vipFooterExtraText;

    @NonNull
    public final TextView vipFooterSubText;

    @NonNull
    public final TextView vipFooterNoteText;

    @NonNull
    public final TextView vipHeaderExtraText;

    /**
     * AppCompatTextView is a TextView subclass, so this is the more specific type among the text
     * fields.
     */
    @NonNull
    public final AppCompatTextView vipBodyText;

    @NonNull
    public final TextView vipHeaderText;

    @NonNull
    public final TextView vipHeaderSubText;

    /**
     * Starts null; getPlan returns whatever the concrete binding last stored here.
     */
    @Nullable
    protected VipPlan plan;

    /**
     * Most text parameters share the TextView type, and vipBodyText, an AppCompatTextView, would
     * also fit any TextView slot. Swapping such arguments compiles without error. The subclass
     * must therefore pass them exactly in this order, or fields end up on the wrong views.
     */
    public BaseVipCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CheckBox vipFooterCheckBox, ConstraintLayout lowerLayout, ConstraintLayout upperLayout,
            ConstraintLayout vipBodyLayout, MaterialCardView vipFooterCard, Group vipFooterGroup,
            AppCompatImageView lowerImage, AppCompatImageView vipBodyIcon,
            AppCompatImageView vipBodyImage, AppCompatImageView upperImage,
            LinearLayout vipFooterLayout, MaterialToolbar vipToolbar, TextView vipFooterActionText,
            VectorCompatTextView titleText, TextView vipBodyExtraText, TextView vipBodyTitleText,
            TextView vipBodyDetailText, TextView vipFooterHintText, TextView upperLabel,
            TextView vipFooterText, TextView lowerLabel, TextView vipFooterExtraText,
            TextView vipFooterSubText, TextView vipFooterNoteText, TextView vipHeaderExtraText,
            AppCompatTextView vipBodyText, TextView vipHeaderText, TextView vipHeaderSubText) {
        // Java requires super first, so every field is still null while the ViewDataBinding
        // constructor runs.
        super(_bindingComponent, _root, _localFieldCount);
        this.vipFooterCheckBox = vipFooterCheckBox;
        this.lowerLayout = lowerLayout;
        this.upperLayout = upperLayout;
        this.vipBodyLayout = vipBodyLayout;
        this.vipFooterCard = vipFooterCard;
        this.vipFooterGroup = vipFooterGroup;
        this.lowerImage = lowerImage;
        this.vipBodyIcon = vipBodyIcon;
        this.vipBodyImage = vipBodyImage;
        this.upperImage = upperImage;
        this.vipFooterLayout = vipFooterLayout;
        this.vipToolbar = vipToolbar;
        this.vipFooterActionText = vipFooterActionText;
        this.titleText = titleText;
        this.vipBodyExtraText = vipBodyExtraText;
        this.vipBodyTitleText = vipBodyTitleText;
        this.vipBodyDetailText = vipBodyDetailText;
        this.vipFooterHintText = vipFooterHintText;
        this.upperLabel = upperLabel;
        this.vipFooterText = vipFooterText;
        this.lowerLabel = lowerLabel;
        this.vipFooterExtraText = vipFooterExtraText;
        this.vipFooterSubText = vipFooterSubText;
        this.vipFooterNoteText = vipFooterNoteText;
        this.vipHeaderExtraText = vipHeaderExtraText;
        this.vipBodyText = vipBodyText;
        this.vipHeaderText = vipHeaderText;
        this.vipHeaderSubText = vipHeaderSubText;
    }

    /**
     * Abstract, so each concrete binding supplies both the store into plan and any later view
     * update.
     */
    public abstract void setPlan(@Nullable VipPlan plan);

    @Nullable
    public VipPlan getPlan() {
        return plan;
    }
}
