/*
 * Collects sixteen views into final fields for a concrete subclass, with no variables or other
 * methods. The constructor passes the binding component, root and local field count to
 * ViewDataBinding, then copies each view argument into its field.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

/**
 * Views and variables of the layout that SettingsItemBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class SettingsItemBaseBinding extends ViewDataBinding {

    @NonNull
    public final MaterialCardView firstCard;

    @NonNull
    public final MaterialCardView thirdCard;

    @NonNull
    public final MaterialCardView contentCard;

    /**
     * firstIcon is an AppCompatImageView, while the other two icons are plain ImageView.
     */
    @NonNull
    public final AppCompatImageView firstIcon;

    @NonNull
    public final ImageView thirdIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView thirdSummary;

    @NonNull
    public final TextView secondSummary;

    @NonNull
    public final TextView firstSummary;

    @NonNull
    public final TextView firstTitle;

    @NonNull
    public final TextView thirdTitle;

    @NonNull
    public final TextView secondTitle;

    @NonNull
    public final ConstraintLayout firstLayout;

    @NonNull
    public final ConstraintLayout thirdLayout;

    @NonNull
    public final ConstraintLayout secondLayout;

    /**
     * Parameters do not run first, second, third: cards go first, third, content; icons first,
     * third, second; summaries third, second, first; titles and layouts first, third, second.
     * Same-typed neighbours swap silently, so follow this list rather than the numbering.
     */
    public SettingsItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            MaterialCardView firstCard, MaterialCardView thirdCard, MaterialCardView contentCard,
            AppCompatImageView firstIcon, ImageView thirdIcon, ImageView secondIcon,
            Toolbar toolbar, TextView thirdSummary, TextView secondSummary, TextView firstSummary,
            TextView firstTitle, TextView thirdTitle, TextView secondTitle,
            ConstraintLayout firstLayout, ConstraintLayout thirdLayout,
            ConstraintLayout secondLayout) {
        // This must precede the field writes, as Java requires of a super call.
        super(_bindingComponent, _root, _localFieldCount);
        this.firstCard = firstCard;
        this.thirdCard = thirdCard;
        this.contentCard = contentCard;
        this.firstIcon = firstIcon;
        this.thirdIcon = thirdIcon;
        this.secondIcon = secondIcon;
        this.toolbar = toolbar;
        this.thirdSummary = thirdSummary;
        this.secondSummary = secondSummary;
        this.firstSummary = firstSummary;
        this.firstTitle = firstTitle;
        this.thirdTitle = thirdTitle;
        this.secondTitle = secondTitle;
        this.firstLayout = firstLayout;
        this.thirdLayout = thirdLayout;
        // Every field is final and set exactly once here, so the views cannot be replaced later.
        this.secondLayout = secondLayout;
    }
}
