/*
 * Finds the views of a popup menu with a like row of five emoji texts and a more-emoji icon, a
 * divider and four action texts. A static table assigns each id a slot from 1 to 12, mapBindings
 * fills a 13-slot array, and the array constructor casts each slot into a public final field. Past
 * that point, only the dirty flag changes. invalidateAll sets it and executeBindings clears it,
 * and no view gets a value.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;

/**
 * Binding of layout moment_more_popup_menu: the views that its screen reads.
 */
public class MomentMorePopupMenuBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slot numbers follow the field order. For example, emoji3 maps to 4, so the constructor
        // reads it from bindings[4].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.momentMorePopupMenuLike, 1);
        sViewsWithIds.put(R.id.emoji1, 2);
        sViewsWithIds.put(R.id.emoji2, 3);
        sViewsWithIds.put(R.id.emoji3, 4);
        sViewsWithIds.put(R.id.emoji4, 5);
        sViewsWithIds.put(R.id.emoji5, 6);
        sViewsWithIds.put(R.id.moreEmoji, 7);
        sViewsWithIds.put(R.id.dividerLike, 8);
        sViewsWithIds.put(R.id.momentMorePopupMenuComment, 9);
        sViewsWithIds.put(R.id.momentMorePopupMenuReply, 10);
        sViewsWithIds.put(R.id.momentMorePopupMenuCopy, 11);
        sViewsWithIds.put(R.id.momentMorePopupMenuDelete, 12);
    }

    @NonNull
    public final LinearLayout momentMorePopupMenuLike;

    @NonNull
    public final AppCompatTextView emoji1;

    @NonNull
    public final AppCompatTextView emoji2;

    @NonNull
    public final AppCompatTextView emoji3;

    @NonNull
    public final AppCompatTextView emoji4;

    @NonNull
    public final AppCompatTextView emoji5;

    @NonNull
    public final AppCompatImageView moreEmoji;

    /**
     * dividerLike is typed as a plain View.
     */
    @NonNull
    public final View dividerLike;

    @NonNull
    public final AppCompatTextView momentMorePopupMenuComment;

    @NonNull
    public final AppCompatTextView momentMorePopupMenuReply;

    @NonNull
    public final AppCompatTextView momentMorePopupMenuCopy;

    @NonNull
    public final AppCompatTextView momentMorePopupMenuDelete;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public MomentMorePopupMenuBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 13 slots: the root at 0 and the twelve ids at 1 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public MomentMorePopupMenuBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        // Every field is assigned before setRootTag and invalidateAll run, so the views are set
        // before any rebind is requested. A view whose class differs from its cast throws
        // ClassCastException here.
        this.momentMorePopupMenuLike = (LinearLayout) bindings[1];
        this.emoji1 = (AppCompatTextView) bindings[2];
        this.emoji2 = (AppCompatTextView) bindings[3];
        this.emoji3 = (AppCompatTextView) bindings[4];
        this.emoji4 = (AppCompatTextView) bindings[5];
        this.emoji5 = (AppCompatTextView) bindings[6];
        this.moreEmoji = (AppCompatImageView) bindings[7];
        this.dividerLike = (View) bindings[8];
        this.momentMorePopupMenuComment = (AppCompatTextView) bindings[9];
        this.momentMorePopupMenuReply = (AppCompatTextView) bindings[10];
        this.momentMorePopupMenuCopy = (AppCompatTextView) bindings[11];
        this.momentMorePopupMenuDelete = (AppCompatTextView) bindings[12];
        ((View) bindings[0]).setTag(null);
        // After the root's tag is cleared, the binding is attached to the root.
        setRootTag(root);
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
        // No variables exist on this binding, so every id is rejected.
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
            // Zeroing the flag under the lock makes hasPendingBindings false until the next
            // invalidateAll.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
