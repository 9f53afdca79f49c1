/*
 * Concrete data binding for a screen with a toolbar, a header image, scrolling content and three
 * flip text views. It declares no variables, so nothing is ever bound from data. The first
 * constructor has mapBindings walk the root and collect views into a 24-slot array using the
 * ID-to-slot table. The second constructor hands those slots to BaseFlipTextBinding in the order
 * that class expects. The dirty-flag methods then only track whether a rebind request is still
 * pending.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.res.ViewIds;

public class FlipTextLayoutBinding extends BaseFlipTextBinding {

    @Nullable
    public static final IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 1);
        sViewsWithIds.put(ViewIds.guideline, 2);
        sViewsWithIds.put(ViewIds.headerImage, 3);
        sViewsWithIds.put(ViewIds.scrollView, 4);
        sViewsWithIds.put(ViewIds.contentLayout, 5);
        sViewsWithIds.put(ViewIds.introTitleText, 6);
        sViewsWithIds.put(ViewIds.introSubtitleText, 7);
        sViewsWithIds.put(ViewIds.introDescText, 8);
        sViewsWithIds.put(ViewIds.introImage, 9);
        sViewsWithIds.put(ViewIds.featureLayout, 10);
        sViewsWithIds.put(ViewIds.featureTitleText, 11);
        sViewsWithIds.put(ViewIds.featureSubtitleText, 12);
        sViewsWithIds.put(ViewIds.featureDescText, 13);
        sViewsWithIds.put(ViewIds.featureImage, 14);
        sViewsWithIds.put(ViewIds.featureTipText, 15);
        sViewsWithIds.put(ViewIds.bottomDivider, 16);
        sViewsWithIds.put(ViewIds.firstFlipText, 17);
        sViewsWithIds.put(ViewIds.firstFlipLabel, 18);
        sViewsWithIds.put(ViewIds.secondFlipText, 19);
        sViewsWithIds.put(ViewIds.secondFlipLabel, 20);
        sViewsWithIds.put(ViewIds.thirdFlipText, 21);
        sViewsWithIds.put(ViewIds.footerText, 22);
        sViewsWithIds.put(ViewIds.noteText, 23);
    }
    /**
     * Starts at -1, so every bit reads dirty until the constructor calls invalidateAll. After
     * that, 0x1 means a rebind is pending and 0 means the bindings are current.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout mboundView0;

    public FlipTextLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 24 passed to mapBindings must be the highest slot in sViewsWithIds plus one, or a
        // mapped view would fall outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    public FlipTextLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the base constructor's parameter order, not slot numbers; for example
        // slot 16 comes first as a plain View. Adding a view means adding a table entry, raising
        // the array size and inserting its cast at the matching parameter position. A cast whose
        // type does not match the inflated view fails with ClassCastException.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[16]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
            , (com.zenrimex.cyvabex.view.JTFlipTextView) bindings[17]
            , (com.zenrimex.cyvabex.view.JTFlipTextView) bindings[19]
            , (com.zenrimex.cyvabex.view.JTFlipTextView) bindings[21]
            , (androidx.constraintlayout.widget.Guideline) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[9]
            , (androidx.core.widget.NestedScrollView) bindings[4]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[18]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[22]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
            );
        // Slot 0 holds the root ConstraintLayout. Its tag is cleared, and setRootTag then records
        // this binding on the root so the binding can later be found from the view.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty bit and schedules the first executeBindings pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of mDirtyFlags takes the instance lock, so invalidateAll,
        // hasPendingBindings and executeBindings always see a consistent value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts and discards every variable, returning true for any ID.
        return true;
    }


    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local field count is 0, so no observable fields are registered and there is no
        // change to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only clears the pending flag, because there are no expressions to evaluate.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
