/*
 * Wraps one chat video message row. mapBindings gathers the row's views into a nine-slot array,
 * and the constructor passes the root (slot 0) and the content view (slot 8) to the superclass. It
 * then wraps the views in slots 1 to 6 with their own bind methods and keeps the included reply
 * layout in slot 7 as a contained binding. invalidateAll, hasPendingBindings, setLifecycleOwner
 * and executeBindings each act on this object first and then make the same call on that reply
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

public class ChatVideoBinding extends VideoLayoutBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        // The nine slots match the count given to mapBindings. The reply layout included under the
        // root (slot 0) is recorded to land in slot 7, so bindings[7] holds its binding object
        // rather than a plain view.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(0
            , new String[] {"include_item_chat_reply_in"}
            , new int[] {7}
            , new int[] {ResourceIds2.include_item_chat_reply_in});
        // The view with id ViewIds.content is found by id and stored in slot 8, which the
        // constructor casts to the video layout for the superclass.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 8);
    }
    /**
     * Starts with every bit set, so the row counts as pending from construction; invalidateAll
     * sets it to bit 0 and executeBindings clears it to zero.
     */
    public long mDirtyFlags = -1L;
    
    public final AvatarInclude mboundView1;

    public final StatusInclude mboundView2;

    public final VoiceInclude mboundView3;

    public final MessageExtraInclude mboundView4;

    public final BackgroundBaseBinding mboundView7;

    public final HeaderLayoutBinding mboundView5;

    public final ReactLayoutBinding mboundView6;

    public ChatVideoBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ChatVideoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.im.view.IMVideoLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // Slots 1 to 6 hold plain views, and each is wrapped by its type's bind method; a slot
        // that mapBindings left empty gives a null field instead.
        this.mboundView1 = (bindings[1] != null) ? AvatarInclude.bind((android.view.View) bindings[1]) : null;
        this.mboundView2 = (bindings[2] != null) ? StatusInclude.bind((android.view.View) bindings[2]) : null;
        this.mboundView3 = (bindings[3] != null) ? VoiceInclude.bind((android.view.View) bindings[3]) : null;
        this.mboundView4 = (bindings[4] != null) ? MessageExtraInclude.bind((android.view.View) bindings[4]) : null;
        // Stored as contained because the methods below call this field without a null check, so
        // the included reply layout must be present.
        this.mboundView7 = (BackgroundBaseBinding) bindings[7];
        setContainedBinding(this.mboundView7);
        this.mboundView5 = (bindings[5] != null) ? HeaderLayoutBinding.bind((android.view.View) bindings[5]) : null;
        this.mboundView6 = (bindings[6] != null) ? ReactLayoutBinding.bind((android.view.View) bindings[6]) : null;
        this.left.setTag(null);
        setRootTag(root);
        // Runs last because it calls mboundView7.invalidateAll, which needs the field assigned
        // above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        mboundView7.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView7.hasPendingBindings()) {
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
        mboundView7.setLifecycleOwner(lifecycleOwner);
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
        // The flag is cleared under the lock first; the only work left is whatever the reply
        // binding has pending.
        executeBindingsOn(mboundView7);
    }
}
