/*
 * Exposes the about screen's root constraint layout and its four text views (version, terms, legal
 * and privacy) as final fields. mapBindings looks up the views once and fills a six-slot array
 * whose indexes come from sViewsWithIds. The second constructor copies those slots into the
 * fields, registers the binding on the root and requests a first rebind. The screen declares no
 * variables, so the rebind cycle carries no data.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_nav_about: the views that its screen reads.
 */
public class FragmentNavAboutBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // A SparseIntArray keyed by view id. The values 1 to 5 are array positions, not ids, and
        // must line up with the casts below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.clRoot, 1);
        sViewsWithIds.put(R.id.tvAboutVersion, 2);
        sViewsWithIds.put(R.id.tvTerms, 3);
        sViewsWithIds.put(R.id.tvLegal, 4);
        sViewsWithIds.put(R.id.tvPrivacy, 5);
    }

    @NonNull
    public final ConstraintLayout clRoot;

    @NonNull
    public final AppCompatTextView tvAboutVersion;

    @NonNull
    public final AppCompatTextView tvTerms;

    @NonNull
    public final AppCompatTextView tvLegal;

    @NonNull
    public final AppCompatTextView tvPrivacy;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavAboutBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Six slots: the root view plus the five entries of sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public FragmentNavAboutBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.clRoot = (ConstraintLayout) bindings[1];
        this.tvAboutVersion = (AppCompatTextView) bindings[2];
        this.tvTerms = (AppCompatTextView) bindings[3];
        this.tvLegal = (AppCompatTextView) bindings[4];
        this.tvPrivacy = (AppCompatTextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Written under the object's lock because hasPendingBindings and executeBindings read
            // the same field under that lock.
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
            // Reads and zeroes the flags in one locked step, so a flag set by another thread is
            // either seen here or left set for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
