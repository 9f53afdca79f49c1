/*
 * Binds the profile header layout to fields. The mapper fills a nineteen-slot array: slot 0 is the
 * root and slots 1 to 18 are the views listed by id, including avatar, name, id text, Lottie
 * animation, entry rows and the entry group. The constructor hands slots 1 to 18 to the parent
 * class and keeps the root itself. It then marks the binding dirty; since nothing is bound, each
 * rebind only clears that mark.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.res.ViewIds;

public class ProfileBinding extends ProfileHeaderBinding5 {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps eighteen view ids to slots 1 to 18; adding a view here needs a larger slot count in the
     * mapBindings call and a matching constructor argument.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 1);
        sViewsWithIds.put(ViewIds.avatarView, 2);
        sViewsWithIds.put(ViewIds.nameText, 3);
        sViewsWithIds.put(ViewIds.badgeImage, 4);
        sViewsWithIds.put(ViewIds.idText, 5);
        sViewsWithIds.put(ViewIds.actionEntry, 6);
        sViewsWithIds.put(ViewIds.shareEntry, 7);
        sViewsWithIds.put(ViewIds.statusEntry, 8);
        sViewsWithIds.put(ViewIds.infoLayout, 9);
        sViewsWithIds.put(ViewIds.lottieView, 10);
        sViewsWithIds.put(ViewIds.regionLight, 11);
        sViewsWithIds.put(ViewIds.summaryText, 12);
        sViewsWithIds.put(ViewIds.detailEntry, 13);
        sViewsWithIds.put(ViewIds.settingsEntry, 14);
        sViewsWithIds.put(ViewIds.messageEntry, 15);
        sViewsWithIds.put(ViewIds.moreEntry, 16);
        sViewsWithIds.put(ViewIds.entryGroup, 17);
        sViewsWithIds.put(ViewIds.memberStatus, 18);
    }

    // views
    public final ConstraintLayout rootLayout;

    /**
     * Starts with all bits set, so the binding is pending until executeBindings first clears it.
     */
    public long mDirtyFlags = -1L;
    public ProfileBinding(DataBindingComponent bindingComponent, View root) {
        // Passes 19 slots: one for the root plus one for each of the eighteen mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    public ProfileBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, which is not slot order. Each
        // cast must match the real view type, for example slot 10 the Lottie view and slot 17 the
        // constraint Group. A wrong slot here fails with a ClassCastException when the layout is
        // bound.
        super(bindingComponent, root, 0
            , (AvatarView) bindings[2]
            , (ConstraintLayout) bindings[9]
            , (Group) bindings[17]
            , (AppCompatImageView) bindings[4]
            , (LottieAnimationView) bindings[10]
            , (View) bindings[11]
            , (MaterialToolbar) bindings[1]
            , (VectorCompatTextView) bindings[8]
            , (VectorCompatTextView) bindings[15]
            , (JTNameTextView) bindings[3]
            , (AppCompatTextView) bindings[5]
            , (VectorCompatTextView) bindings[13]
            , (VectorCompatTextView) bindings[18]
            , (VectorCompatTextView) bindings[16]
            , (AppCompatTextView) bindings[12]
            , (VectorCompatTextView) bindings[7]
            , (VectorCompatTextView) bindings[6]
            , (VectorCompatTextView) bindings[14]
        );
        // The root is not a parent constructor argument, so it is cast and kept here, and its
        // binding tag is cleared.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Uses the single flag 0x1 and requests a rebind; the rebind has no view values to
                // apply.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reports every variable id as set and stores nothing; no binding here reads a variable.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the flags, as no view value depends on them.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
