/*
 * Wraps one outgoing chat voice message row. mapBindings fills a ten-slot array: slot 0 is the
 * root, slot 8 the included outgoing reply layout and slot 9 the voice bar. The root and voice bar
 * go to the superclass, and slots 1 to 7 are wrapped by their own bind methods. The slot 8 binding
 * is kept as a contained binding, and invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each act on this object before passing the same call to it.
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

public class ChatVoiceBinding2 extends VoiceViewBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // Ten slots, matching mapBindings. The outgoing reply layout included under the root is
        // assigned slot 8, so that slot arrives as a ready binding object, not a view.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        sIncludes.setIncludes(0
            , new String[] {"include_item_chat_reply_out"}
            , new int[] {8}
            , new int[] {ResourceIds2.include_item_chat_reply_out});
        // ViewIds.voice_bar is resolved by id into slot 9, which the constructor casts to the
        // voice view type for the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.voice_bar, 9);
    }
    /**
     * Initially all bits are set, so hasPendingBindings reports true until executeBindings resets
     * it to zero.
     */
    public long mDirtyFlags = -1L;
    
    public final OutgoingAvatarInclude mboundView1;

    public final StatusInclude mboundView2;

    public final IconBinding mboundView3;

    public final BarrierBinding mboundView4;

    public final ProgressWheelBinding mboundView5;

    public final ChatReplyOutContentBinding mboundView8;

    public final FooterItemBinding mboundView6;

    public final ReplyItemBinding mboundView7;

    public ChatVoiceBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    public ChatVoiceBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.im.view.IMVoiceView) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.mboundView1 = (bindings[1] != null) ? OutgoingAvatarInclude.bind((android.view.View) bindings[1]) : null;
        this.mboundView2 = (bindings[2] != null) ? StatusInclude.bind((android.view.View) bindings[2]) : null;
        // Slot 8 is assigned before the plain-view slots and registered as contained.
        // invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all dereference
        // it without a null check.
        this.mboundView8 = (ChatReplyOutContentBinding) bindings[8];
        setContainedBinding(this.mboundView8);
        // Slots 3 to 7 follow the same pattern as slots 1 and 2: a missing view gives a null field
        // rather than an error.
        this.mboundView3 = (bindings[3] != null) ? IconBinding.bind((android.view.View) bindings[3]) : null;
        this.mboundView4 = (bindings[4] != null) ? BarrierBinding.bind((android.view.View) bindings[4]) : null;
        this.mboundView5 = (bindings[5] != null) ? ProgressWheelBinding.bind((android.view.View) bindings[5]) : null;
        this.mboundView6 = (bindings[6] != null) ? FooterItemBinding.bind((android.view.View) bindings[6]) : null;
        this.mboundView7 = (bindings[7] != null) ? ReplyItemBinding.bind((android.view.View) bindings[7]) : null;
        this.left.setTag(null);
        setRootTag(root);
        // Must follow the assignment of mboundView8, since invalidateAll forwards to it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        mboundView8.invalidateAll();
        // After marking bit 0 dirty here and in the reply binding, this asks for a rebind, which
        // later reaches executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Even with its own flag clear, this row still reports pending work while the reply
        // binding has any.
        if (mboundView8.hasPendingBindings()) {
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
        mboundView8.setLifecycleOwner(lifecycleOwner);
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
        // Beyond clearing the flag, the row has no values of its own to apply, so only the reply
        // binding's pending work runs.
        executeBindingsOn(mboundView8);
    }
}
