/*
 * Binds a chat item layout on top of CardItemBinding: one tracked included layout, several
 * includes bound once, and views found by id. The two-argument constructor has mapBindings walk
 * the root into an 11-slot array, and the three-argument constructor splits it. Slot 0 is the root
 * ConstraintLayout, slots 7 to 10 go to the superclass, slots 1 to 5 are bound on the spot, and
 * slot 6 becomes includeReply. Invalidation, pending checks, the lifecycle owner and
 * executeBindings are all forwarded to includeReply, alongside this class's single mDirtyFlags
 * word.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatReplyInBinding2 extends CardItemBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;

    public final ChatReplyInBinding3 includeAvatar;
    public final CheckBoxItemBinding includeName;
    public final AvatarBinding2 includeBubble;
    public final NameTextItemBinding includeStatus;
    public final BackgroundBaseBinding includeReply;
    public final ChatReactBinding includeFooter;

    public long mDirtyFlags = -1L;

    static {
        // Eleven slots cover the root and every bound view; setIncludes records that slot 0's
        // layout contains include_item_chat_reply_in, whose binding lands in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(0, new String[] { "include_item_chat_reply_in" }, new int[] { 6 }, new int[] { ResourceIds2.includeItemChatReplyIn });

        // Maps each view id to its array slot, so content lands at 7 and replyImage at 10,
        // matching the casts in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 7);
        sViewsWithIds.put(ViewIds.message_content, 8);
        sViewsWithIds.put(ViewIds.secondaryText, 9);
        sViewsWithIds.put(ViewIds.replyImage, 10);
    }

    public ChatReplyInBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public ChatReplyInBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (AppCompatImageView) bindings[10], (CardView) bindings[7], (TextView) bindings[9],
                (TextView) bindings[8], (ConstraintLayout) bindings[0]);
        // Slots 1 to 5 get null-checked bindings from each class's static bind, so a missing view
        // leaves the field null; none of these is contained, so this class never rebinds them.
        this.includeAvatar = bindings[1] != null ? ChatReplyInBinding3.bind((View) bindings[1]) : null;
        this.includeName = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.includeBubble = bindings[3] != null ? AvatarBinding2.bind((View) bindings[3]) : null;
        this.includeStatus = bindings[4] != null ? NameTextItemBinding.bind((View) bindings[4]) : null;
        // Cast with no null check: the layout must supply slot 6, because invalidateAll at the end
        // of this constructor calls includeReply directly.
        this.includeReply = (BackgroundBaseBinding) bindings[6];
        setContainedBinding(this.includeReply);
        this.includeFooter = bindings[5] != null ? ChatReactBinding.bind((View) bindings[5]) : null;
        // Clears the tag left on the container view, then setRootTag links root back to this
        // binding before the first rebind is requested.
        this.containerLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x1 marks the binding stale; the field already starts at -1, so it counts as
            // dirty even before this call.
            this.mDirtyFlags = 0x1L;
        }
        this.includeReply.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked under the lock; the child is asked only after the lock is
            // released, so both locks are never held at once.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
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
            // Flags are cleared before the child runs, so an invalidateAll arriving during the
            // child's bindings stays pending instead of being wiped.
            this.mDirtyFlags = 0;
        }
        ViewDataBinding.executeBindingsOn(includeReply);
    }

}
