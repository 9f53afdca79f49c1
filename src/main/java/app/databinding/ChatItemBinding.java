/*
 * Binds a chat item layout. The constructor maps the inflated view tree into a 13-slot array,
 * casts the fixed views into the base class and wraps the optional nested views in their own
 * bindings. It also holds one included layout as a contained binding. Dirty-flag, rebind and
 * lifecycle calls are forwarded to that included binding, so both refresh together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ChatItemBinding extends ChatItemBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        // Slot 8 of the mapped array receives the include_item_chat_reply_out layout found under
        // the view in slot 0, which is the root.
        sIncludes.setIncludes(0, 
            new String[] {"include_item_chat_reply_out"},
            new int[] {8},
            new int[] {LayoutIds.include_item_chat_reply_out});
        // Maps four view ids to fixed slots 9 to 12, which the second constructor casts back to
        // their view types.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 9);
        sViewsWithIds.put(ViewIds.receipt, 10);
        sViewsWithIds.put(ViewIds.receipt_type, 11);
        sViewsWithIds.put(ViewIds.leftIcon, 12);
    }
    @Nullable
    public final ItemTitleBinding replyOutBinding;
    @Nullable
    public final CheckBoxItemBinding replyInBinding;
    @NonNull
    public final ChatReplyOutContentBinding chatReplyBinding;
    @Nullable
    public final ChatReactLayoutBinding timeBinding;
    @Nullable
    public final ProgressWheelBinding statusBinding;
    @Nullable
    public final IconBinding iconBinding;
    @Nullable
    public final BarrierBinding menuBinding;
    @Nullable
    public final StatusBinding badgeBinding;
    /**
     * Starts at -1 so every bit reads as dirty before invalidateAll runs; 0 means nothing is
     * pending.
     */
    public long mDirtyFlags = -1L;

    public ChatItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen matches the slot count given to sIncludes; mapBindings fills the array that the
        // other constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ChatItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Slots 1 to 7 may be empty, so each nested binding is created only when its view was
        // found; otherwise the field stays null.
        this.replyOutBinding = bindings[1] != null ? ItemTitleBinding.bind((android.view.View) bindings[1]) : null;
        this.replyInBinding = bindings[2] != null ? CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        // The included layout already arrives as a binding in slot 8, and registering it lets this
        // binding drive its rebinding.
        this.chatReplyBinding = (ChatReplyOutContentBinding) bindings[8];
        setContainedBinding(this.chatReplyBinding);
        this.timeBinding = bindings[3] != null ? ChatReactLayoutBinding.bind((android.view.View) bindings[3]) : null;
        this.statusBinding = bindings[4] != null ? ProgressWheelBinding.bind((android.view.View) bindings[4]) : null;
        this.iconBinding = bindings[5] != null ? IconBinding.bind((android.view.View) bindings[5]) : null;
        this.menuBinding = bindings[6] != null ? BarrierBinding.bind((android.view.View) bindings[6]) : null;
        this.badgeBinding = bindings[7] != null ? StatusBinding.bind((android.view.View) bindings[7]) : null;
        // Clears the root layout's tag before setRootTag stores this binding on the root view;
        // invalidateAll then schedules the first bind.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Resets to the single dirty bit under the lock, then invalidates the included
                // binding too, so both rebind on the requested pass.
                mDirtyFlags = 0x1L;
        }
        chatReplyBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Work is pending if this binding is dirty or if the included one still has work.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (chatReplyBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        chatReplyBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so a field change never marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // After the flags are cleared, the only work left is the included binding, which
            // executeBindingsOn runs.
            mDirtyFlags = 0;
        }
        executeBindingsOn(chatReplyBinding);
    }
}
