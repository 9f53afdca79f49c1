/*
 * Binds a layout holding an emoji-capable text view and a secondary text view; its only dynamic
 * work is giving the root a background. The constructor maps three slots, keeps the root itself
 * and marks everything dirty. The first executeBindings pass then builds the background from
 * DrawableFactory using the root's context.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.emoji.widget.EmojiAppCompatTextView;

import app.res.ViewIds;
import app.system.DrawableFactory;

public class EmojiTextBindingImpl extends EmojiTextBinding2  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The two text views have ids but no expressions. They fill slots 1 and 2; slot 0 is the
        // root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.emojiTextView, 1);
        sViewsWithIds.put(ViewIds.secondaryText, 2);
    }
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x1.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final ConstraintLayout rootLayout;

    public EmojiTextBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    public EmojiTextBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (EmojiAppCompatTextView) bindings[1]
                , (TextView) bindings[2]
        );
        this.rootLayout = (ConstraintLayout) bindings[0];
        // The tag is cleared because mapBindings has already used it to find the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and clearing the flags under the lock keeps a concurrent invalidateAll from
        // being dropped.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Only invalidateAll sets bit 0x1, so the background is set again only on full
        // invalidation.
        if ((dirtyFlags & 0x1L) != 0) {
            ViewBindingAdapter.setBackground(rootLayout, DrawableFactory.createBackground(getRoot().getContext()));
        }
    }
}
