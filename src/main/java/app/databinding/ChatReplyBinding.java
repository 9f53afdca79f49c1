/*
 * Binds a chat reply row layout. The static tables describe one included layout at slot 4 and
 * three views found by id at slots 5 to 7, and mapBindings fills an eight-entry array that the
 * second constructor unpacks. Slots 1 to 3 become optional plain view bindings, while slot 4 is a
 * required contained binding whose dirty state, lifecycle owner and execution follow this one.
 * Because this binding holds no variables of its own, invalidating and executing only touch its
 * single dirty flag and pass the remaining work to slot 4.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

public class ChatReplyBinding extends ChatBaseBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size 8 matches the array length given to mapBindings, and every index used in the
        // tables and the constructor lies in 0 to 7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // The root layout at index 0 includes one layout, whose root is placed in bindings[4].
        sIncludes.setIncludes(0, 
            new String[] {"include_item_chat_reply_out"},
            new int[] {4},
            new int[] {app.res.ResourceIds2.include_item_chat_reply_out});
        // Each id maps to the array slot that the constructor casts to the matching view type; for
        // example, content goes to slot 5 and becomes the LinearLayout argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(app.res.ViewIds.content, 5);
        sViewsWithIds.put(app.res.ViewIds.callLogIcon, 6);
        sViewsWithIds.put(app.res.ViewIds.contentText, 7);
    }
    // views
    @Nullable
    public final app.databinding.CheckBoxItemBinding mboundView1;
    @Nullable
    public final app.databinding.ChatReactLayoutBinding mboundView3;
    @Nullable
    public final app.databinding.ItemTitleBinding mboundView2;
    @NonNull
    public final app.databinding.ChatReplyOutContentBinding mboundView4;

    public ChatReplyBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ChatReplyBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (android.widget.LinearLayout) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // included layouts without variables are bound as plain view bindings when present
        Object mboundView1Root = bindings[1];
        this.mboundView1 = mboundView1Root != null ? app.databinding.CheckBoxItemBinding.bind((View) mboundView1Root) : null;
        Object mboundView2Root = bindings[2];
        this.mboundView2 = mboundView2Root != null ? app.databinding.ItemTitleBinding.bind((View) mboundView2Root) : null;
        this.mboundView4 = (app.databinding.ChatReplyOutContentBinding) bindings[4];
        // Registering it as contained ties it to this binding, so its changes are carried out when
        // this binding executes.
        setContainedBinding(this.mboundView4);
        Object mboundView3Root = bindings[3];
        this.mboundView3 = mboundView3Root != null ? app.databinding.ChatReactLayoutBinding.bind((View) mboundView3Root) : null;
        // The tag set on the root during mapping is cleared before setRootTag stores this binding
        // on the view.
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single bit is enough because there are no variables to track; requestRebind
                // schedules executeBindings.
                mDirtyFlags = 0x1L;
        }
        // Cascades the invalidation so the included content also rebinds.
        mboundView4.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included content counts as pending work for this row.
        if (mboundView4.hasPendingBindings()) {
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
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing here is observed, so there is never a field change to act on.
        return false;
    }


    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded so the included content uses the same lifecycle owner.
        mboundView4.setLifecycleOwner(lifecycleOwner);
    }



    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flag is cleared under the lock before the work runs, so any invalidation that
            // arrives afterwards schedules another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(mboundView4);
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
