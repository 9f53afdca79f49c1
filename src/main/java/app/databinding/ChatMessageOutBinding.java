/*
 * Holds the views of an outgoing chat message layout, which it reads from a 13-slot array. Indexes
 * 9 to 12 and the root at 0 go to the superclass, indexes 1 to 7 are optional child views, and
 * index 8 is an included reply layout. Invalidation, pending checks and binding execution all pass
 * through to that reply binding as well as this binding's own dirty flag, which has no bound
 * expressions of its own.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatMessageOutBinding extends CardProfileBinding2 {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0, the root, hosts one include whose binding lands at index 8; 13 is the total slot
        // count also passed to mapBindings.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, new String[]{"include_item_chat_reply_out"}, new int[]{8}, new int[]{ResourceIds2.include_item_chat_reply_out});
        // Views found by these ids are placed at indexes 9 to 12, which the second constructor
        // casts to the superclass view types.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 9);
        sViewsWithIds.put(ViewIds.time_text, 10);
        sViewsWithIds.put(ViewIds.status_text, 11);
        sViewsWithIds.put(ViewIds.state_icon, 12);
    }

    @Nullable
    public final ItemTitleBinding topBinding;
    @Nullable
    public final CheckBoxItemBinding avatarBinding;
    @Nullable
    public final ProgressWheelBinding footerBinding;
    @Nullable
    public final BarrierBinding actionBinding;
    @Nullable
    public final ChatReactLayoutBinding bodyBinding;
    @Nullable
    public final ChatReplyOutContentBinding replyBinding;
    @Nullable
    public final StatusBinding extraBinding;
    @Nullable
    public final IconBinding statusBinding;

    public ChatMessageOutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ChatMessageOutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Indexes 1 to 7 are each wrapped with the matching bind method only when a view was
        // mapped there; an empty slot leaves the field null.
        this.topBinding = bindings[1] != null ? ItemTitleBinding.bind((android.view.View) bindings[1]) : null;
        this.avatarBinding = bindings[2] != null ? CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        // The reply binding is read without a null check, and invalidateAll, hasPendingBindings,
        // setLifecycleOwner and executeBindings all call it, so slot 8 must hold a binding.
        this.replyBinding = (ChatReplyOutContentBinding) bindings[8];
        setContainedBinding(this.replyBinding);
        this.bodyBinding = bindings[3] != null ? ChatReactLayoutBinding.bind((android.view.View) bindings[3]) : null;
        this.footerBinding = bindings[4] != null ? ProgressWheelBinding.bind((android.view.View) bindings[4]) : null;
        this.statusBinding = bindings[5] != null ? IconBinding.bind((android.view.View) bindings[5]) : null;
        this.actionBinding = bindings[6] != null ? BarrierBinding.bind((android.view.View) bindings[6]) : null;
        this.extraBinding = bindings[7] != null ? StatusBinding.bind((android.view.View) bindings[7]) : null;
        // Clearing the root layout's tag and then storing this binding on the root through
        // setRootTag lets the binding be found from the root view later.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is reset to 1 rather than all ones, marking one pending pass; the reply layout
        // is invalidated too, so both rebind together.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        replyBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included reply layout counts as pending for this binding as well.
        if (replyBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored; every id is reported as accepted.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        replyBinding.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        // Only the included reply binding has work to run; this binding just clears its own flag
        // first.
        synchronized(this) {
            mDirtyFlags = 0;
        }
        executeBindingsOn(replyBinding);
    }
    // Dirty Flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
