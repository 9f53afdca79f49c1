/*
 * Binds a voice message item layout, passing a voice bar, an indicator view, a progress view and
 * the root ConstraintLayout to the base binding, and keeps an included incoming reply layout as a
 * child. mapBindings fills a 10-slot array: slot 0 is the root, slot 6 the include, slots 7 to 9
 * the views with ids, and slots 1 to 5 any optional sub-layouts. The constructor binds those
 * slots, tags the root and calls invalidateAll to schedule the first bind. The dirty long and the
 * include are then checked together in hasPendingBindings and cleared or run together in
 * executeBindings.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChatVoiceBinding extends app.databinding.IMVoiceItemBinding {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final android.util.SparseIntArray viewIds;
    static {
        // The count of 10 matches the array size passed to mapBindings; the include is registered
        // for root entry 0 and stored in slot 6.
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(10);
        includes.setIncludes(0, 
            new java.lang.String[] {"include_item_chat_reply_in"},
            new int[] {6},
            new int[] {app.res.ResourceIds2.include_item_chat_reply_in});
        viewIds = new android.util.SparseIntArray();
        // Each id maps to the slot read by the super call below: voice_bar to 7, indicator to 8,
        // progressView to 9.
        viewIds.put(app.res.ViewIds.voice_bar, 7);
        viewIds.put(app.res.ViewIds.indicator, 8);
        viewIds.put(app.res.ViewIds.progressView, 9);
    }
    // views
    @Nullable
    public final app.databinding.ChatReplyInBinding3 replyIn;
    @NonNull
    public final app.databinding.BackgroundBaseBinding content;
    @Nullable
    public final app.databinding.CheckBoxItemBinding replyTime;
    @Nullable
    public final app.databinding.AvatarBinding2 replyVoice;
    @Nullable
    public final app.databinding.ChatReactBinding replyImage;
    @Nullable
    public final app.databinding.NameTextItemBinding replyStatus;

    public ChatVoiceBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includes, viewIds));
    }
    public ChatVoiceBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts take slots 7, 8, 9 and then 0 in the base constructor's argument order, after
        // a local field count of 0.
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.im.view.IMVoiceView) bindings[7]
            , (android.view.View) bindings[8]
            , (com.zenrimex.cyvabex.im.view.IMProgressView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // A null slot leaves the matching optional field null; slot 4 feeds replyStatus and slot 5
        // replyImage.
        this.replyIn = bindings[1] != null ? app.databinding.ChatReplyInBinding3.bind((android.view.View) bindings[1]) : null;
        this.content = (app.databinding.BackgroundBaseBinding) bindings[6];
        // Registering the include ties it to this binding as a child for rebinding.
        setContainedBinding(this.content);
        this.replyTime = bindings[2] != null ? app.databinding.CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.replyVoice = bindings[3] != null ? app.databinding.AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.replyImage = bindings[5] != null ? app.databinding.ChatReactBinding.bind((android.view.View) bindings[5]) : null;
        this.replyStatus = bindings[4] != null ? app.databinding.NameTextItemBinding.bind((android.view.View) bindings[4]) : null;
        // Clearing the tag lets setRootTag store this binding on the root view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single set bit is enough to mark the binding as pending.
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
        // Work pending in the include makes this binding pending too.
        if (content.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id is accepted and reported as set, and nothing is stored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include shares this binding's lifecycle owner.
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because no observable fields are registered.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Cleared under the lock before running the include, so a concurrent invalidation is
            // kept for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(content);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
