/*
 * Holds the views of an app icon guide screen: a toolbar, an icon image, a list, a change-icon
 * text and three Space views that shape the layout. No variables are bound. The constructor takes
 * all seven views by id from an eight-slot array whose slot 0 is the root, then marks the binding
 * dirty, and the rebind pass only clears the flags.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_support_app_icon_guide: the views that its screen reads.
 */
public class FragmentSupportAppIconGuideBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        // Space views draw nothing, but they are still mapped here and exposed as fields.
        sViewsWithIds.put(R.id.topSpace, 2);
        sViewsWithIds.put(R.id.appIcon, 3);
        sViewsWithIds.put(R.id.iconSpace, 4);
        sViewsWithIds.put(R.id.appIconRecyclerView, 5);
        sViewsWithIds.put(R.id.bottomSpace, 6);
        sViewsWithIds.put(R.id.changeIcon, 7);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final Space topSpace;

    @NonNull
    public final AppCompatImageView appIcon;

    @NonNull
    public final Space iconSpace;

    @NonNull
    public final RecyclerView appIconRecyclerView;

    @NonNull
    public final Space bottomSpace;

    @NonNull
    public final AppCompatTextView changeIcon;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportAppIconGuideBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The size 8 is the root plus ids 1 through 7, so every mapped number must stay below it.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public FragmentSupportAppIconGuideBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.topSpace = (Space) bindings[2];
        this.appIcon = (AppCompatImageView) bindings[3];
        this.iconSpace = (Space) bindings[4];
        this.appIconRecyclerView = (RecyclerView) bindings[5];
        this.bottomSpace = (Space) bindings[6];
        this.changeIcon = (AppCompatTextView) bindings[7];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        // Sets the flag to 0x1L so that a rebind is pending from the start.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no variables, so every id is refused.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are taken and zeroed under the lock, and no view is changed.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
