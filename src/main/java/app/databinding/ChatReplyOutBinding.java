/*
 * Binds a chat item layout on top of LinkedTextBinding2, driving one tracked included layout and
 * binding seven others once. mapBindings fills a 10-slot array: slot 0 is the root
 * ConstraintLayout and slot 9 the content view, and both go to the superclass. Slots 1 to 7 become
 * statically bound includes, and slot 8 becomes includeReply. Rebinding, invalidation and
 * lifecycle ownership pass through includeReply, alongside this class's single mDirtyFlags word.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

import com.zenrimex.cyvabex.view.JTLinkedTextView;

public class ChatReplyOutBinding extends LinkedTextBinding2 {

    public static final IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    public final ItemTitleBinding includeAvatar;
    public final CheckBoxItemBinding includeHeader;
    public final ChatReplyOutContentBinding includeReply;
    public final ChatReactLayoutBinding includeTime;
    public final ProgressWheelBinding includeStatus;
    public final IconBinding includeSender;
    public final BarrierBinding includeBubble;
    public final StatusBinding includeFooter;

    public long mDirtyFlags = -1L;

    static {
        // Ten slots hold the root and every bound view; setIncludes places the
        // include_item_chat_reply_out binding at slot 8 under the slot 0 layout.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0, new String[] { "include_item_chat_reply_out" }, new int[] { 8 }, new int[] { ResourceIds2.includeItemChatReplyOut });

        sViewsWithIds = new SparseIntArray();
        // Content is the only view found by id, so it takes the last slot, 9, which the
        // constructor casts for the superclass.
        sViewsWithIds.put(ViewIds.content, 9);
    }

    public ChatReplyOutBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public ChatReplyOutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (JTLinkedTextView) bindings[9], (ConstraintLayout) bindings[0]);
        // Each of slots 1 to 7 is bound with its class's static bind only when present, leaving
        // the field null otherwise; these bindings are never invalidated or executed from here.
        this.includeAvatar = bindings[1] != null ? ItemTitleBinding.bind((View) bindings[1]) : null;
        this.includeHeader = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        // Unlike the other includes this slot is cast directly and must be present, since
        // invalidateAll dereferences it before the constructor returns.
        this.includeReply = (ChatReplyOutContentBinding) bindings[8];
        setContainedBinding(this.includeReply);
        this.includeTime = bindings[3] != null ? ChatReactLayoutBinding.bind((View) bindings[3]) : null;
        this.includeStatus = bindings[4] != null ? ProgressWheelBinding.bind((View) bindings[4]) : null;
        this.includeSender = bindings[5] != null ? IconBinding.bind((View) bindings[5]) : null;
        this.includeBubble = bindings[6] != null ? BarrierBinding.bind((View) bindings[6]) : null;
        this.includeFooter = bindings[7] != null ? StatusBinding.bind((View) bindings[7]) : null;
        this.containerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any non-zero value means pending; the initial -1 already counts, and 0x1 is the only
            // bit this class sets.
            this.mDirtyFlags = 0x1L;
        }
        this.includeReply.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // The child is consulted after the lock is released, so a pending rebind in includeReply
        // alone still reports true.
        if (this.includeReply.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.includeReply.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            // Clearing first means a change raised while includeReply executes leaves a fresh
            // dirty flag for the next pass.
            this.mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(includeReply);
    }

}
