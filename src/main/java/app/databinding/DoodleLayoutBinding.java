/*
 * Holds the views of a layout with a drawing view inside a card, a preview image, a progress bar,
 * a status text and the root layout. A concrete binding finds these and hands them to the
 * constructor, which sets up the base class and stores each in a final field that can't be changed
 * later.
 */
package app.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

/**
 * Views and variables of the layout that ChatReplyOutDetailBinding binds; the concrete binding
 * passes every view to this constructor.
 */
public abstract class DoodleLayoutBinding extends ViewDataBinding {

    @NonNull
    public final CardView contentContainer;

    @NonNull
    public final DoodleLayout doodleLayout;

    @NonNull
    public final AppCompatImageView previewImage;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final VectorCompatTextView statusText;

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * The binding component, root and observed-field count go to the base class before any view is
     * stored, so the base setup is done by the time the fields are filled.
     */
    public DoodleLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
            CardView contentContainer, DoodleLayout doodleLayout, AppCompatImageView previewImage,
            ProgressBar progressBar, VectorCompatTextView statusText, ConstraintLayout rootLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.contentContainer = contentContainer;
        this.doodleLayout = doodleLayout;
        this.previewImage = previewImage;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.rootLayout = rootLayout;
    }
}
