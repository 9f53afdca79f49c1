/*
 * Binds a chat message row by filling a 10-slot array from the inflated root and passing the icon,
 * content container, text view and root layout up to ImageRowBinding. Slots 1–5 are optionally
 * wrapped in nested row bindings, and the reply layout included at slot 6 becomes a contained
 * binding. Invalidation, pending checks, lifecycle owner and execution are all forwarded to that
 * included binding. A single dirty bit marks the row for rebinding, and no variables or observed
 * fields feed it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatMessageBinding2 extends ImageRowBinding {

    /**
     * Declares one include at root position 0, whose binding lands in slot 6 of the 10-slot array.
     */
    public static final ViewDataBinding.IncludedLayouts includes;
    /**
     * Sends the views with these ids to slots 7, 8 and 9, which the constructor below casts and
     * hands to the superclass.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        includes = new ViewDataBinding.IncludedLayouts(10);
        includes.setIncludes(0, new String[]{"include_item_chat_reply_in"}, new int[]{6}, new int[]{ResourceIds2.includeItemChatReplyIn});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 7);
        sViewsWithIds.put(ViewIds.callLogIcon, 8);
        sViewsWithIds.put(ViewIds.contentText, 9);
    }

    public ChatMessageBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Slot 0 of the mapped array is the root layout, and the other slots follow the include
        // and id tables above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includes, sViewsWithIds));
    }

    public ChatMessageBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
                , (android.widget.LinearLayout) bindings[7]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
        // Slots 1–5 may be empty, and an empty slot leaves the matching field null, so callers
        // must null-check these five fields.
        this.replyBinding = bindings[1] != null ? ChatReplyInBinding3.bind((android.view.View) bindings[1]) : null;
        this.avatarBinding = bindings[2] != null ? CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.statusBinding = bindings[3] != null ? AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.voiceBinding = bindings[4] != null ? NameTextItemBinding.bind((android.view.View) bindings[4]) : null;
        // Slot 6 already holds a binding rather than a view, so it is cast directly, and later
        // methods dereference it without a null check.
        this.includedItemBinding = (BackgroundBaseBinding) bindings[6];
        setContainedBinding(this.includedItemBinding);
        this.badgeBinding = bindings[5] != null ? ChatReactBinding.bind((android.view.View) bindings[5]) : null;
        // Clears the root's tag so setRootTag can attach this binding to the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first bind so the included layout is bound even if nothing else changes.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x1 is the only flag this class uses.
                mDirtyFlags = 0x1L;
        }
        // Forwards the invalidation so the nested reply layout rebinds together with this row.
        includedItemBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The row counts as pending when its own bit is set or when the included binding still has
        // work.
        if (includedItemBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is reported as accepted, and nothing is stored.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includedItemBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // This binding updates no views of its own, so clearing the bit and running the
            // included binding is the entire pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(includedItemBinding);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
    public final ChatReplyInBinding3 replyBinding;
    public final CheckBoxItemBinding avatarBinding;
    public final AvatarBinding2 statusBinding;
    public final NameTextItemBinding voiceBinding;
    public final BackgroundBaseBinding includedItemBinding;
    public final ChatReactBinding badgeBinding;
}
