/*
 * Turns nine views of an inflated layout into typed fields, among them a toolbar, two floating
 * action buttons, a sheet container and three text views. mapBindings fills a 10-slot array from
 * the view tree. The array constructor then casts slots 1 to 9 in the order that sViewsWithIds
 * fixes. A single dirty flag is raised by invalidateAll, cleared by executeBindings and reported
 * by hasPendingBindings. No variables are declared, so setVariable and onFieldChange always return
 * false.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout im_location_preview_support_fragment: the views that its screen reads.
 */
public class ImLocationPreviewSupportFragmentBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Resource ids map to array slots 1 to 9. Slot 0 holds the root element.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.frameLayout, 2);
        sViewsWithIds.put(R.id.fabCompass, 3);
        sViewsWithIds.put(R.id.fabLocation, 4);
        sViewsWithIds.put(R.id.sheetContainer, 5);
        sViewsWithIds.put(R.id.sheetView, 6);
        sViewsWithIds.put(R.id.titleText, 7);
        sViewsWithIds.put(R.id.subtitleText, 8);
        sViewsWithIds.put(R.id.footerText, 9);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final FloatingActionButton fabCompass;

    @NonNull
    public final FloatingActionButton fabLocation;

    @NonNull
    public final FrameLayout sheetContainer;

    @NonNull
    public final LinearLayout sheetView;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final AppCompatTextView subtitleText;

    @NonNull
    public final AppCompatTextView footerText;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public ImLocationPreviewSupportFragmentBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 10 is the root plus the nine ids above. If a view is added to sViewsWithIds, this number
        // must rise with it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public ImLocationPreviewSupportFragmentBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each field relies on the layout element at that slot having the cast type. A different
        // type throws ClassCastException when the binding is built.
        this.toolbar = (MaterialToolbar) bindings[1];
        this.frameLayout = (FrameLayout) bindings[2];
        this.fabCompass = (FloatingActionButton) bindings[3];
        this.fabLocation = (FloatingActionButton) bindings[4];
        this.sheetContainer = (FrameLayout) bindings[5];
        this.sheetView = (LinearLayout) bindings[6];
        this.titleText = (AppCompatTextView) bindings[7];
        this.subtitleText = (AppCompatTextView) bindings[8];
        this.footerText = (AppCompatTextView) bindings[9];
        ((View) bindings[0]).setTag(null);
        // Records this binding on the root so DataBindingUtil.getBinding can return it from the
        // root view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets exactly 0x1L, replacing whatever the word held, including its starting -1L.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Non-zero means a rebind is still queued: true right after invalidateAll, and false
            // after executeBindings has run.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and zeroes the flag under the lock invalidateAll holds, so the two never
            // interleave.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
