/*
 * Binds an incoming chat message row. mapBindings fills 13 slots. Slot 0 is the root and slots 1
 * to 5 are optional views wrapped by their own bind methods. Slot 6 holds the binding of the
 * included reply layout, and slots 7 to 12 are found through sViewsWithIds. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each also act on replyBinding. The row
 * has no expressions of its own, so executeBindings clears its flags and then runs the reply
 * binding.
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

public class ChatMessageInBinding extends ItemChatMessageInBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots. The include declared under slot 0 is stored in slot 6 as a binding
        // object rather than a view, which is why slot 6 is cast instead of passed to a bind
        // method.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(0, new String[]{"include_item_chat_reply_in"}, new int[]{6}, new int[]{ResourceIds2.include_item_chat_reply_in});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content_view, 7);
        sViewsWithIds.put(ViewIds.image_view, 8);
        sViewsWithIds.put(ViewIds.info_layout, 9);
        sViewsWithIds.put(ViewIds.image_icon_view, 10);
        sViewsWithIds.put(ViewIds.progress_text, 11);
        sViewsWithIds.put(ViewIds.progress_bar, 12);
    }

    @Nullable
    public final ChatReplyInBinding3 topBinding;
    @Nullable
    public final CheckBoxItemBinding middleBinding;
    @Nullable
    public final AvatarBinding2 bottomBinding;
    @Nullable
    public final NameTextItemBinding statusBinding;
    @Nullable
    public final ChatReactBinding extraBinding;
    @Nullable
    public final BackgroundBaseBinding replyBinding;

    public ChatMessageInBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public ChatMessageInBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 7 to 12 and the root fill the superclass views in parameter order; for example,
        // slot 10 (image_icon_view) is passed second and slot 8 (image_view) third.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[7]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.ProgressBar) bindings[12]
            , (android.widget.TextView) bindings[11]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Each optional slot is wrapped only when present; a null slot leaves the matching
        // @Nullable field null.
        this.topBinding = bindings[1] != null ? ChatReplyInBinding3.bind((android.view.View) bindings[1]) : null;
        this.middleBinding = bindings[2] != null ? CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.bottomBinding = bindings[3] != null ? AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.statusBinding = bindings[4] != null ? NameTextItemBinding.bind((android.view.View) bindings[4]) : null;
        // Must be set before invalidateAll runs at the end of the constructor, because
        // invalidateAll calls replyBinding.invalidateAll and would throw on null.
        this.replyBinding = (BackgroundBaseBinding) bindings[6];
        // Makes this binding the container of the reply binding, so the reply binding's rebind
        // requests go through this one.
        setContainedBinding(this.replyBinding);
        this.extraBinding = bindings[5] != null ? ChatReactBinding.bind((android.view.View) bindings[5]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Invalidating the child as well makes the next executeBindings refresh the included reply
        // layout.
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
        // Pending work in the reply binding counts as pending here, since executeBindings runs it.
        if (replyBinding.hasPendingBindings()) {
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
        // Passes the owner on so the included reply binding uses the same lifecycle.
        replyBinding.setLifecycleOwner(lifecycleOwner);
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs the reply binding's pending bindings after this row's flags are cleared.
        executeBindingsOn(replyBinding);
    }
    // Dirty Flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
