/*
 * Binds a chat row spread over ten binding slots. The static tables tell mapBindings that slot 6
 * holds an included layout and that slots 7 to 9 hold views by id, and the constructor splits the
 * resulting array between the superclass and its own fields. Only the included binding in slot 6
 * joins the rebind cycle. dirtyFlags marks pending work: invalidateAll sets it and executeBindings
 * clears it, and each also acts on that included binding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatBindingImpl extends ContactAvatarBinding {

    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The size of ten matches the slot count given to mapBindings; the include hangs off the
        // view in slot 0.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, 
            new String[] {"include_item_chat_reply_in"},
            new int[] {6},
            new int[] {ResourceIds2.includeItemChatReplyIn});
        // The content, avatar and name views land in slots 7, 8 and 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 7);
        sViewsWithIds.put(ViewIds.avatarView, 8);
        sViewsWithIds.put(ViewIds.nameText, 9);
    }
    @Nullable
    public final ChatReplyInBinding3 replyBinding;
    @Nullable
    public final CheckBoxItemBinding checkBoxBinding;
    @Nullable
    public final AvatarBinding2 avatarBinding;
    @Nullable
    public final NameTextItemBinding nameTextBinding;
    @NonNull
    public final BackgroundBaseBinding includedReplyBinding;
    @Nullable
    public final ChatReactBinding reactBinding;

    public ChatBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ChatBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.AvatarView) bindings[8]
            , (android.widget.LinearLayout) bindings[7]
            , (com.zenrimex.cyvabex.view.JTNameTextView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Slots 1 to 5 may be null; each child binding is built only when its view was found, and
        // the field stays null otherwise.
        this.replyBinding = (android.view.View) bindings[1] != null ? ChatReplyInBinding3.bind((android.view.View) bindings[1]) : null;
        this.checkBoxBinding = (android.view.View) bindings[2] != null ? CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.avatarBinding = (android.view.View) bindings[3] != null ? AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.nameTextBinding = (android.view.View) bindings[4] != null ? NameTextItemBinding.bind((android.view.View) bindings[4]) : null;
        // Slot 6 already holds a binding object, so it is cast rather than bound, then registered
        // as contained in this binding.
        this.includedReplyBinding = (BackgroundBaseBinding) bindings[6];
        setContainedBinding(this.includedReplyBinding);
        this.reactBinding = (android.view.View) bindings[5] != null ? ChatReactBinding.bind((android.view.View) bindings[5]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is written under the lock because executeBindings clears the same field.
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        includedReplyBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include also counts, so this is true if either binding is dirty.
        if (includedReplyBinding.hasPendingBindings()) {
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
        includedReplyBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no change marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
        executeBindingsOn(includedReplyBinding);
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
