/*
 * Declares the views of a post editing form, including an image grid, a progress bar and a nested
 * binding for an included layout, as an abstract data binding base. A concrete subclass resolves
 * every view from the inflated tree and passes it to the constructor. The constructor forwards the
 * binding component, root and local field count to ViewDataBinding, then stores each view in a
 * final field, so the fields are ready as soon as construction returns.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.lzy.ninegrid.NineGridView;
import com.zenrimex.cyvabex.view.loadingbtn.JTProgressBar;

/**
 * Views and variables of the layout that ComposeFormBinding binds; the concrete binding passes
 * every view to this constructor.
 */
public abstract class PostEditBinding extends ViewDataBinding {

    @NonNull
    public final EditText editFormFirstText;

    @NonNull
    public final AppCompatImageView cameraIv;

    @NonNull
    public final AppCompatImageView moreIv;

    /**
     * Holds the binding of an included layout rather than a view, so that layout's children are
     * reached through this object and not as fields here.
     */
    @NonNull
    public final PairIconBinding pairIconInLayout;

    @NonNull
    public final ConstraintLayout toolBarLay;

    /**
     * The grid widget comes from an outside library; this class only stores the reference and sets
     * nothing on it.
     */
    @NonNull
    public final NineGridView nineview;

    @NonNull
    public final JTProgressBar postProgress;

    @NonNull
    public final MaterialToolbar editFormToolbar;

    @NonNull
    public final TextView attachmentLabelTv;

    public PostEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
            EditText editFormFirstText, AppCompatImageView cameraIv, AppCompatImageView moreIv,
            PairIconBinding pairIconInLayout, ConstraintLayout toolBarLay, NineGridView nineview,
            JTProgressBar postProgress, MaterialToolbar editFormToolbar,
            TextView attachmentLabelTv) {
        // Runs before any field is set; the count tells ViewDataBinding how many observed fields
        // it must keep listeners for.
        super(_bindingComponent, _root, _localFieldCount);
        this.editFormFirstText = editFormFirstText;
        this.cameraIv = cameraIv;
        this.moreIv = moreIv;
        this.pairIconInLayout = pairIconInLayout;
        this.toolBarLay = toolBarLay;
        this.nineview = nineview;
        this.postProgress = postProgress;
        this.editFormToolbar = editFormToolbar;
        this.attachmentLabelTv = attachmentLabelTv;
    }
}
