/*
 * Binds a chat row layout whose base class receives the content frame, sticker animation, message
 * text and root layout. One included layout, in slot 6, becomes a contained child binding that
 * mirrors this binding's invalidation, pending state, lifecycle owner and execution. The other
 * child bindings, in slots 1 to 5, are wrapped only when their view exists, so each may be null.
 * This binding has no variables of its own. Its executeBindings only clears its flag and then runs
 * the included binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ChatReplyInBinding extends AnimationBinding  {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    static {
        // Sized 10 to match the bindings array; the single include is registered under root index
        // 0 and lands in slot 6.
        INCLUDES = new ViewDataBinding.IncludedLayouts(10);
        INCLUDES.setIncludes(0
            , new String[] {"include_item_chat_reply_in"}
            , new int[] {6}
            , new int[] {LayoutIds.include_item_chat_reply_in});
        // Non-tagged views take slots 7 to 9, after the tagged and included slots 0 to 6.
        VIEW_ID_MAP = new SparseIntArray();

        VIEW_ID_MAP.put(ViewIds.content, 7);
        VIEW_ID_MAP.put(ViewIds.stickerAnimation, 8);
        VIEW_ID_MAP.put(ViewIds.messageText, 9);
    }


    public final app.databinding.ReplyInclude chatReplyIn;


    public final app.databinding.CheckBoxItemBinding avatarContainer;


    public final app.databinding.AvatarBinding2 statusBinding;


    public final app.databinding.NameTextItemBinding animationBinding;


    public final app.databinding.BackgroundBaseBinding chatReplyInItem;


    public final app.databinding.ChatReactBinding timeBinding;


    public long dirtyFlags = -1L;

    public ChatReplyInBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, INCLUDES, VIEW_ID_MAP));
    }
    public ChatReplyInBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must match the base constructor's parameter order and the layout's view types;
        // a changed view type fails here with a ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.FrameLayout) bindings[7]
            , (com.airbnb.lottie.LottieAnimationView) bindings[8]
            , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Each ternary leaves the field null when the inflated layout has no view at that slot, so
        // callers must check these fields before use.
        this.chatReplyIn = bindings[1] != null ? app.databinding.ReplyInclude.bind((android.view.View) bindings[1]) : null;
        this.avatarContainer = bindings[2] != null ? app.databinding.CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.statusBinding = bindings[3] != null ? app.databinding.AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.animationBinding = bindings[4] != null ? app.databinding.NameTextItemBinding.bind((android.view.View) bindings[4]) : null;
        // Cast directly with no null check, so the include must exist in every layout this class
        // binds; setContainedBinding registers it as this binding's child.
        this.chatReplyInItem = (app.databinding.BackgroundBaseBinding) bindings[6];
        setContainedBinding(this.chatReplyInItem);
        this.timeBinding = bindings[5] != null ? app.databinding.ChatReactBinding.bind((android.view.View) bindings[5]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // The child is invalidated too, so a full refresh redraws the included layout and not just
        // this level.
        chatReplyInItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the child counts as pending here, because executeBindings is what runs
        // the child.
        if (chatReplyInItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passing the same owner keeps lifecycle-aware values in the included layout tied to the
        // same lifecycle as this row.
        chatReplyInItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // There is nothing to bind at this level, so the flag is simply cleared before the
            // child runs.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(chatReplyInItem);
    }
}
