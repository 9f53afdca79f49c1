/*
 * Binds a chat item layout to typed view fields. A static table assigns twelve binding slots: an
 * included layout in slot 6 and five view ids in slots 7–11. The constructor casts those slots
 * into the parent's fields, binds optional child views in slots 1–5 when present, and keeps slot 6
 * as a contained binding. Rebind state is one dirty-flag word guarded by locking on the instance,
 * and invalidating, pending checks, lifecycle owner and execution are each passed on to the slot-6
 * binding so both refresh together.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatFragmentBinding extends DoodleBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts;
    @Nullable
    public static final SparseIntArray viewIds;
    static {
        // The count 12 must equal the array size given to mapBindings, and every slot index used
        // below must stay under it.
        includedLayouts = new IncludedLayouts(12);
        // The include at root index 0 is placed in slot 6, so bindings[6] holds a binding object
        // rather than a View, which is why the constructor casts it instead of calling bind.
        includedLayouts.setIncludes(0, 
            new String[] {"include_item_chat_reply_in"},
            new int[] {6},
            new int[] {ResourceIds2.includeItemChatReplyIn});
        viewIds = new SparseIntArray();
        // Each value is a slot index, e.g. ViewIds.content fills bindings[7], the first view
        // handed to the superclass.
        viewIds.put(ViewIds.content, 7);
        viewIds.put(ViewIds.stickerImage, 8);
        viewIds.put(ViewIds.doodleLayout, 9);
        viewIds.put(ViewIds.loadingBar, 10);
        viewIds.put(ViewIds.failedText, 11);
    }
    // Views that only exist in some layout variants stay null
    @Nullable
    public final app.databinding.ChatReplyInBinding3 mboundView1;
    @Nullable
    public final app.databinding.CheckBoxItemBinding mboundView2;
    @Nullable
    public final app.databinding.AvatarBinding2 mboundView3;
    @Nullable
    public final app.databinding.NameTextItemBinding mboundView4;
    public final app.databinding.BackgroundBaseBinding mboundView6;
    @Nullable
    public final app.databinding.ChatReactBinding mboundView5;

    public ChatFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and returns the 12-entry array that the other constructor
        // reads by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includedLayouts, viewIds));
    }
    public ChatFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[7]
            , (com.zenrimex.cyvabex.doodle.DoodleLayout) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.ProgressBar) bindings[10]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Slots 1–5 are bound only when a view was found there; an empty slot leaves its field
        // null.
        this.mboundView1 = bindings[1] != null ? app.databinding.ChatReplyInBinding3.bind((View) bindings[1]) : null;
        this.mboundView2 = bindings[2] != null ? app.databinding.CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.mboundView3 = bindings[3] != null ? app.databinding.AvatarBinding2.bind((View) bindings[3]) : null;
        this.mboundView4 = bindings[4] != null ? app.databinding.NameTextItemBinding.bind((View) bindings[4]) : null;
        this.mboundView6 = (app.databinding.BackgroundBaseBinding) bindings[6];
        // Links the included binding to this one before invalidateAll below calls into it.
        setContainedBinding(this.mboundView6);
        this.mboundView5 = bindings[5] != null ? app.databinding.ChatReactBinding.bind((View) bindings[5]) : null;
        // Clears the root's existing tag so setRootTag can store this binding on the root.
        this.root.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first rebind runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no variables there is only one flag bit, so 0x1L means a full refresh.
                mDirtyFlags = 0x1L;
        }
        mboundView6.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here, so callers wait for both.
        if (mboundView6.hasPendingBindings()) {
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
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the owner on lets the included binding observe the same lifecycle.
        mboundView6.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before the child runs, so an invalidateAll arriving
            // afterwards sets them again rather than being lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView6);
    }
    /**
     * Starts with every bit set, so bindings count as pending until the first executeBindings.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
