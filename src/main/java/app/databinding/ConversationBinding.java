/*
 * Binds the conversation screen layout. mapBindings collects nine view slots, and the constructor
 * passes them to the base class, wrapping the header slot in its own binding when present. A
 * single dirty bit drives one action. On the first executeBindings after invalidateAll, the
 * message list is handed to BindingAdapters.disableItemAnimator; later passes do nothing until the
 * binding is invalidated again.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class ConversationBinding extends ConversationBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots 2 to 8 are found by id; slots 0 and 1 are the root and the list, which carry
        // binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.conversation_header, 2);
        sViewsWithIds.put(ViewIds.toolbar, 3);
        sViewsWithIds.put(ViewIds.avatarView, 4);
        sViewsWithIds.put(ViewIds.nameTextView, 5);
        sViewsWithIds.put(ViewIds.more_button, 6);
        sViewsWithIds.put(ViewIds.overlay_root, 7);
        sViewsWithIds.put(ViewIds.bottomActionPanel, 8);
    }
    /**
     * All bits set at first, so the binding counts as pending until the first pass clears it.
     */
    public long mDirtyFlags = -1L;

    public ConversationBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * Slot 2 may be null, in which case the header binding passed to the base class is null; the
     * other slots are cast and passed as they are.
     */
    public ConversationBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.AvatarView) bindings[4]
            , (com.zenrimex.cyvabex.im.BottomActionPanel) bindings[8]
            , (com.zenrimex.cyvabex.view.JTConstraintLayout) bindings[0]
            , bindings[2] != null ? ConversationHeaderBinding.bind((android.view.View) bindings[2]) : null
            , (android.widget.FrameLayout) bindings[7]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (android.widget.LinearLayout) bindings[6]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[3]
            , (com.zenrimex.cyvabex.view.JTNameTextView) bindings[5]
            );
        // Clearing the tags of the two tagged views marks them as consumed before setRootTag links
        // this binding to the root.
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only bit 0x1, the bit executeBindings tests.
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
        // Copies and clears the flags under the lock, so an invalidateAll arriving after this
        // point schedules a fresh pass instead of being erased.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only an initial or invalidated pass reaches the adapter: flags 0x1 run it once, and the
        // next pass sees 0 and skips it.
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.disableItemAnimator(this.recyclerView, getRoot().getContext());
        }
    }
}
