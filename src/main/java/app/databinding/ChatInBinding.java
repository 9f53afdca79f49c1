/*
 * Binds a chat item layout rooted in a ConstraintLayout, passing its views to the base binding and
 * keeping one included reply layout as a child binding. A static table tells mapBindings which
 * slot of a 12-element array receives each view: slot 0 is the root, slot 6 the include, and slots
 * 7 to 11 the views with ids. The short constructor builds that array and hands it to the array
 * constructor, which casts the slots, binds the optional sub-layouts and schedules a first rebind.
 * Dirty state is one long guarded by this object's lock, and invalidation, pending checks,
 * lifecycle and execution are all passed on to the included content binding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChatInBinding extends app.databinding.AvatarItemBinding {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final android.util.SparseIntArray viewIds;
    static {
        // The size 12 matches the array length given to mapBindings; the include is registered
        // under the root at index 0 and lands in slot 6.
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(12);
        includes.setIncludes(0, 
            new java.lang.String[] {"include_item_chat_reply_in"},
            new int[] {6},
            new int[] {app.res.ResourceIds2.include_item_chat_reply_in});
        viewIds = new android.util.SparseIntArray();
        // The id named content lands in slot 7 as a LinearLayout, separate from the content field,
        // which is the include held in slot 6.
        viewIds.put(app.res.ViewIds.content, 7);
        viewIds.put(app.res.ViewIds.groupName, 8);
        viewIds.put(app.res.ViewIds.groupAvatar, 9);
        viewIds.put(app.res.ViewIds.groupMemberCount, 10);
        viewIds.put(app.res.ViewIds.groupInviteStatus, 11);
    }
    // views
    @Nullable
    public final app.databinding.ChatReplyInBinding3 replyIn;
    @NonNull
    public final app.databinding.BackgroundBaseBinding content;
    @Nullable
    public final app.databinding.CheckBoxItemBinding replyVoice;
    @Nullable
    public final app.databinding.AvatarBinding2 replyFile;
    @Nullable
    public final app.databinding.ChatReactBinding replyImage;
    @Nullable
    public final app.databinding.NameTextItemBinding replyLocation;

    public ChatInBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, includes, viewIds));
    }
    public ChatInBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order: slots 9, 7, 10, 8 and 11, then slot 0 for
        // the root; the leading 0 is the count of local observable fields.
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.AvatarView) bindings[9]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Slots 1 to 5 are bound only when the array holds a view there; otherwise the field stays
        // null, so callers must null-check these fields.
        this.replyIn = bindings[1] != null ? app.databinding.ChatReplyInBinding3.bind((android.view.View) bindings[1]) : null;
        this.content = (app.databinding.BackgroundBaseBinding) bindings[6];
        // Registering the include as contained makes it a child of this binding, so it is rebound
        // along with it.
        setContainedBinding(this.content);
        this.replyVoice = bindings[2] != null ? app.databinding.CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.replyFile = bindings[3] != null ? app.databinding.AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.replyImage = bindings[5] != null ? app.databinding.ChatReactBinding.bind((android.view.View) bindings[5]) : null;
        this.replyLocation = bindings[4] != null ? app.databinding.NameTextItemBinding.bind((android.view.View) bindings[4]) : null;
        // The root tag is cleared before setRootTag so the binding can store itself on the root
        // view.
        this.root.setTag(null);
        setRootTag(root);
        // Marks everything dirty and requests the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value counts as pending; 0x1 is the only flag this binding sets.
                mDirtyFlags = 0x1L;
        }
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The binding's own flags are checked first; an include with pending work also makes this
        // binding pending.
        if (content.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every variable id is reported as set and the value is dropped.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so its observers follow the same lifecycle.
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no local observable fields, a field change never triggers a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Flags are cleared under the lock before the include runs, so an invalidation that
            // arrives during execution sets them again and is not lost.
            mDirtyFlags = 0;
        }
        executeBindingsOn(content);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
