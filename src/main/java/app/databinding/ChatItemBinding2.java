/*
 * Binds a chat row built from an array of root views, switching between a frame view and a label
 * view according to StoreChannel.isReducedUi(). The first constructor has mapBindings collect
 * eight view slots. The second hands those slots to BaseBinding, clears the binding tags and
 * schedules the first pass through invalidateAll. No variables or observed fields are stored, so
 * bit 0x1 set by invalidateAll is the only trigger, and executeBindings consumes it under the
 * object lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;
import app.util2.StoreChannel;

public class ChatItemBinding2 extends BaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Maps view ids to slots in the bindings array: slots 3 to 7 are found by id, while slots
        // 0 to 2 come from layout binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.chatName, 3);
        sViewsWithIds.put(ViewIds.chatInfo, 4);
        sViewsWithIds.put(ViewIds.chatFrame, 5);
        sViewsWithIds.put(ViewIds.chatStatus, 6);
        sViewsWithIds.put(ViewIds.chatMessage, 7);
    }

    @NonNull
    public final ConstraintLayout root;

    public ChatItemBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View[] roots) {
        // The count 8 sizes the array for slots 0 to 7, so it must exceed every index used in
        // sViewsWithIds and in the other constructor.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 8, includes, sViewsWithIds));
    }

    public ChatItemBinding2(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
                , (android.widget.FrameLayout) bindings[5]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
                , (android.view.View) bindings[1]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
                , (com.zenrimex.cyvabex.view.JTNameTextView) bindings[3]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
        );
        // Clears the binding tag that mapBindings used to locate this view, leaving the view's tag
        // free for other use.
        this.frameView.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.labelView.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Overwrites the flags rather than ORing them, because 0x1 is the only bit this
                // class reads.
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
        // Reads and clears the flags under the lock that invalidateAll also takes, so an
        // invalidation that arrives during binding sets a fresh bit for the next pass instead of
        // being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            if(StoreChannel.isReducedUi()) {
                    dirtyFlags |= 0x4L;
            }
            else {
                    dirtyFlags |= 0x2L;
            }
        }

        if ((dirtyFlags & 0x1L) != 0) {
            // Example: with bit 0x1 set and isReducedUi() true, the frame becomes View.GONE; when
            // it returns false, the frame is View.VISIBLE.
            final int frameViewVisibility = (((dirtyFlags & 0x1L) != 0) ? StoreChannel.isReducedUi() : false) ? View.GONE : View.VISIBLE;
            this.frameView.setVisibility(frameViewVisibility);
            // Runs after setVisibility, so nothing in this pass overwrites any change hideView
            // makes to the frame.
            BindingAdapters.hideView(this.frameView, getRoot().getContext());
            // The label takes the opposite state to the frame: it is visible only when
            // isReducedUi() is false.
            final int labelViewVisibility = (((dirtyFlags & 0x1L) != 0) ? !(StoreChannel.isReducedUi()) : false) ? View.VISIBLE : View.GONE;
            this.labelView.setVisibility(labelViewVisibility);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
