/*
 * Binds a chat item layout that embeds one required included layout, chatItem, plus seven optional
 * sub-bindings that exist only when their views are present in the inflated tree. The constructor
 * maps fifteen slots and passes the fixed views to the base class. It wraps each non-null optional
 * view with that binding's bind method and registers chatItem as a contained binding.
 * Invalidation, pending-state checks, lifecycle owner and execution are all forwarded to chatItem,
 * so the outer binding has no expressions of its own and only drives the included one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatMainBindingImpl extends ChatMainBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
            // Declares fifteen binding slots. The single include has parent slot 0, the root, and
            // its binding is stored at slot 8.
            sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(0
            , new String[] {"include_item_chat_reply_out"}
            , new int[] {8}
            , new int[] {ResourceIds2.include_item_chat_reply_out});
        // Plain views that have ids occupy slots 9 to 14.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.cardView, 9);
        sViewsWithIds.put(ViewIds.trailingImage, 10);
        sViewsWithIds.put(ViewIds.contentLayout, 11);
        sViewsWithIds.put(ViewIds.leadingImage, 12);
        sViewsWithIds.put(ViewIds.messageText, 13);
        sViewsWithIds.put(ViewIds.progressBar, 14);
    }
    @Nullable
    public final CheckBoxItemBinding replyInItem;
    @Nullable
    public final ChatReactLayoutBinding avatarItem;
    @Nullable
    public final ProgressWheelBinding bubbleItem;
    @Nullable
    public final BarrierBinding sendItem;
    @NonNull
    public final ChatReplyOutContentBinding chatItem;
    @Nullable
    public final IconBinding statusItem;
    @Nullable
    public final StatusBinding footerItem;
    @Nullable
    public final ItemTitleBinding replyOutItem;
    /**
     * All bits start set; the constructor's invalidateAll resets the flags to 0x1.
     */
    public long mDirtyFlags = -1L;

    public ChatMainBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    public ChatMainBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (CardView) bindings[9]
                , (ImageView) bindings[12]
                , (ImageView) bindings[10]
                , (LinearLayout) bindings[11]
                , (ProgressBar) bindings[14]
                , (TextView) bindings[13]
                , (ConstraintLayout) bindings[0]
        );
        // Slots 1 to 7 hold views that may be absent. A null slot leaves the matching field null,
        // so callers must check these fields before use.
        Object castReplyOutItemBindings1 = bindings[1];
        this.replyOutItem = (castReplyOutItemBindings1 != null) ? ItemTitleBinding.bind((View) castReplyOutItemBindings1) : null;
        Object castReplyInItemBindings2 = bindings[2];
        this.replyInItem = (castReplyInItemBindings2 != null) ? CheckBoxItemBinding.bind((View) castReplyInItemBindings2) : null;
        // mapBindings has already bound the include, so this slot holds a binding rather than a
        // view. Registering it lets the outer binding manage it as a child.
        this.chatItem = (ChatReplyOutContentBinding) bindings[8];
        this.setContainedBinding(this.chatItem);
        Object castAvatarItemBindings3 = bindings[3];
        this.avatarItem = (castAvatarItemBindings3 != null) ? ChatReactLayoutBinding.bind((View) castAvatarItemBindings3) : null;
        Object castBubbleItemBindings4 = bindings[4];
        this.bubbleItem = (castBubbleItemBindings4 != null) ? ProgressWheelBinding.bind((View) castBubbleItemBindings4) : null;
        Object castStatusItemBindings5 = bindings[5];
        this.statusItem = (castStatusItemBindings5 != null) ? IconBinding.bind((View) castStatusItemBindings5) : null;
        Object castSendItemBindings6 = bindings[6];
        this.sendItem = (castSendItemBindings6 != null) ? BarrierBinding.bind((View) castSendItemBindings6) : null;
        Object castFooterItemBindings7 = bindings[7];
        this.footerItem = (castFooterItemBindings7 != null) ? StatusBinding.bind((View) castFooterItemBindings7) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
        // The include is invalidated as well, so a full rebind refreshes both layouts.
        chatItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending work for this binding.
        if (chatItem.hasPendingBindings()) {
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
        // Forwarded so the include shares this binding's lifecycle owner.
        chatItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // No expressions of this binding depend on the flags, so they are only cleared before
            // the include runs its pending bindings.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(chatItem);
    }
}
