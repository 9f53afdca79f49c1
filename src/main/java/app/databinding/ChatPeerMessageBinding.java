/*
 * Binds an incoming chat message row without updating any view itself. The constructor maps the
 * inflated tree into a 12-slot array, hands the message views to the superclass, wraps optional
 * child views in their own bindings and registers the included reply layout as a contained
 * binding. After that the row only keeps bookkeeping: mDirtyFlags, read and written under the
 * instance lock, records whether a bind is due. Invalidation, pending checks, the lifecycle owner
 * and execution are passed on to the included binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;

import res.LayoutIds;
import app.res.ViewIds;

public class ChatPeerMessageBinding extends ChatBindingBase {
    
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    public final ChatReactBinding mboundView4;
    
    public final CheckBoxItemBinding avatarBinding;
    
    public final BackgroundBaseBinding replyBinding;
    
    public final ChatReplyInBinding3 replyInBinding;
    
    public final NameTextItemBinding mediaBinding;
    
    /**
     * Starts at -1, but the constructor's invalidateAll replaces it with 1; 0 means nothing is
     * pending.
     */
    public long mDirtyFlags = -1L;
    
    static {
        // Slot 0, the root, includes the reply-in layout, and that layout's binding object is
        // stored at slot 5 of the mapped array.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        sIncludes.setIncludes(0, new String[]{"include_item_chat_reply_in"}, new int[]{5}, new int[]{LayoutIds.include_item_chat_reply_in});
        sViewsWithIds.put(ViewIds.messageContent, 6);
        sViewsWithIds.put(ViewIds.messageImage, 7);
        sViewsWithIds.put(ViewIds.messageCard, 8);
        sViewsWithIds.put(ViewIds.messageAnimation, 9);
        sViewsWithIds.put(ViewIds.messageText, 10);
        sViewsWithIds.put(ViewIds.messageInfoText, 11);
    }
    
    public ChatPeerMessageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    
    public ChatPeerMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[6], (CardView) bindings[8], (AppCompatImageView) bindings[7], (LottieAnimationView) bindings[9], (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[10], (ConstraintLayout) bindings[0]);
        // Slots 1 to 4 may be absent from the inflated layout, so each wrapper is created only
        // when its view exists and the field may be null.
        this.replyInBinding = bindings[1] != null ? ChatReplyInBinding3.bind((View) bindings[1]) : null;
        this.avatarBinding = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.mediaBinding = bindings[3] != null ? NameTextItemBinding.bind((View) bindings[3]) : null;
        // Slot 5 holds the include's binding rather than a view, hence the direct cast;
        // setContainedBinding routes its rebind requests through this row.
        this.replyBinding = (BackgroundBaseBinding) bindings[5];
        setContainedBinding(this.replyBinding);
        this.mboundView4 = bindings[4] != null ? ChatReactBinding.bind((View) bindings[4]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        replyBinding.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (replyBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
    
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        replyBinding.setLifecycleOwner(lifecycleOwner);
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind.
        return false;
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(replyBinding);
    }
}
