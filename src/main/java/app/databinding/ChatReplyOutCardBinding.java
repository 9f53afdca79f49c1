/*
 * Binds a card-style chat row layout whose base class receives the card, icon, button, summary,
 * title and root layout. The shared reply include, in slot 8, becomes a contained child binding.
 * Invalidation, pending checks, lifecycle owner changes and execution are all forwarded to that
 * child. Seven further child bindings, in slots 1 to 7, are created only when their view is
 * present and are otherwise null. This binding declares no variables; executeBindings clears its
 * own flag and then executes the child.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.LayoutIds;
import app.res.ViewIds;

public class ChatReplyOutCardBinding extends ItemInfoBinding  {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    static {
        // The array has 14 slots: index 0 for the root, 1 to 7 for optional child layouts, 8 for
        // the include and 9 to 13 for the id-mapped views.
        INCLUDES = new ViewDataBinding.IncludedLayouts(14);
        INCLUDES.setIncludes(0
            , new String[] {"include_item_chat_reply_out"}
            , new int[] {8}
            , new int[] {LayoutIds.include_item_chat_reply_out});
        VIEW_ID_MAP = new SparseIntArray();

        // Slots 9 to 13 are filled by view id; the order of these entries decides which array
        // index each cast below reads.
        VIEW_ID_MAP.put(ViewIds.content, 9);
        VIEW_ID_MAP.put(ViewIds.title, 10);
        VIEW_ID_MAP.put(ViewIds.summary, 11);
        VIEW_ID_MAP.put(ViewIds.icon, 12);
        VIEW_ID_MAP.put(ViewIds.button, 13);
    }


    public final app.databinding.ItemTitleBinding chatReplyOut;


    public final app.databinding.CheckBoxItemBinding chatReplyIn;


    public final app.databinding.ChatReplyOutContentBinding chatReplyOutItem;


    public final app.databinding.ChatReactLayoutBinding avatarContainer;


    public final app.databinding.ProgressWheelBinding statusBinding;


    public final app.databinding.IconBinding progressBinding;


    public final app.databinding.BarrierBinding timeBinding;


    public final app.databinding.StatusBinding textBinding;


    /**
     * Starts as -1L so all bits read dirty until the constructor's invalidateAll sets it to 0x1.
     */
    public long dirtyFlags = -1L;

    public ChatReplyOutCardBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, INCLUDES, VIEW_ID_MAP));
    }
    public ChatReplyOutCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are passed out of numeric order (9, 12, 13, 11, 10, 0) to follow the base
        // constructor's parameter order; reordering the map entries means updating these indices
        // as well.
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        // A missing view at slot 1 gives a null field rather than an error; the same holds for
        // each optional child below.
        this.chatReplyOut = bindings[1] != null ? app.databinding.ItemTitleBinding.bind((android.view.View) bindings[1]) : null;
        this.chatReplyIn = bindings[2] != null ? app.databinding.CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        // The include is cast without a null check, so every layout bound by this class must
        // contain it.
        this.chatReplyOutItem = (app.databinding.ChatReplyOutContentBinding) bindings[8];
        // setContainedBinding registers the include as this binding's child.
        setContainedBinding(this.chatReplyOutItem);
        this.avatarContainer = bindings[3] != null ? app.databinding.ChatReactLayoutBinding.bind((android.view.View) bindings[3]) : null;
        this.statusBinding = bindings[4] != null ? app.databinding.ProgressWheelBinding.bind((android.view.View) bindings[4]) : null;
        this.progressBinding = bindings[5] != null ? app.databinding.IconBinding.bind((android.view.View) bindings[5]) : null;
        this.timeBinding = bindings[6] != null ? app.databinding.BarrierBinding.bind((android.view.View) bindings[6]) : null;
        this.textBinding = bindings[7] != null ? app.databinding.StatusBinding.bind((android.view.View) bindings[7]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        // Invalidating the child as well means one call here schedules both levels for a full
        // rebind.
        chatReplyOutItem.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Returns true when either this binding's flag or the include's pending state is set, so
        // callers see work that only the child has.
        if (chatReplyOutItem.hasPendingBindings()) {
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
        // The include gets the same lifecycle owner, so anything lifecycle-aware inside it follows
        // this row.
        chatReplyOutItem.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // This level binds nothing, so clearing the flag under the lock is all the work here
            // before the child runs.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(chatReplyOutItem);
    }
}
