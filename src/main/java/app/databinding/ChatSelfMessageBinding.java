/*
 * Holds the view references for a card-style item layout and keeps one included layout's binding
 * in step with it. The two-argument constructor has mapBindings fill a 12-slot array from the
 * root. The second constructor hands some slots to the parent, wraps others in sub-bindings and
 * registers the included one. After that, invalidation, the pending check, lifecycle owner and
 * execution all pass through a single dirty flag and on to replyBinding.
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

import res.LayoutIds;
import app.res.ViewIds;

public class ChatSelfMessageBinding extends CardItemBinding3 {
    
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    public final ChatReactBinding mboundView6;
    
    public final CheckBoxItemBinding avatarBinding;
    
    public final BackgroundBaseBinding replyBinding;
    
    public final ChatReplyInBinding3 replyInBinding;
    
    public final NameTextItemBinding timeBinding;
    
    public final AvatarBinding2 mediaBinding;
    
    /**
     * Nonzero means work is pending. Every read and write is guarded by this object's lock, and
     * executeBindings resets it to 0.
     */
    public long mDirtyFlags = -1L;
    
    static {
        // Slot layout: 0 is the root, 1–5 are wrapped by bind calls, 6 holds the included layout,
        // and 7–11 come from the id map below.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // The root (index 0) includes that layout in slot 6, so mapBindings puts a binding object
        // there, not a plain View.
        sIncludes.setIncludes(0, new String[]{"include_item_chat_reply_in"}, new int[]{6}, new int[]{LayoutIds.include_item_chat_reply_in});
        sViewsWithIds.put(ViewIds.content, 7);
        sViewsWithIds.put(ViewIds.title, 8);
        sViewsWithIds.put(ViewIds.summary, 9);
        sViewsWithIds.put(ViewIds.icon, 10);
        sViewsWithIds.put(ViewIds.button, 11);
    }
    
    public ChatSelfMessageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    
    public ChatSelfMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots go in the order the parent constructor's parameters expect: 7 card, 10 image, 11
        // button, 9 summary, 8 title, 0 root.
        super(bindingComponent, root, 0, (CardView) bindings[7], (AppCompatImageView) bindings[10], (AppCompatTextView) bindings[11], (AppCompatTextView) bindings[9], (AppCompatTextView) bindings[8], (ConstraintLayout) bindings[0]);
        // A slot found empty in the inflated tree leaves its field null instead of failing.
        this.replyInBinding = bindings[1] != null ? ChatReplyInBinding3.bind((View) bindings[1]) : null;
        this.avatarBinding = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.mediaBinding = bindings[3] != null ? AvatarBinding2.bind((View) bindings[3]) : null;
        this.timeBinding = bindings[4] != null ? NameTextItemBinding.bind((View) bindings[4]) : null;
        this.replyBinding = (BackgroundBaseBinding) bindings[6];
        setContainedBinding(this.replyBinding);
        this.mboundView6 = bindings[5] != null ? ChatReactBinding.bind((View) bindings[5]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks everything dirty so the first execution pass runs.
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // Without this cascade the included layout would keep stale views after a full invalidate.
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
        // Only reached when this binding's own flag is 0.
        if (replyBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns true for any id without storing a value.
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
        return false;
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing before the included binding runs means an invalidateAll during execution
            // sets the flag again and is not lost.
            mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(replyBinding);
    }
}
