/*
 * Data-binding holder for a chat layout with a ConstraintLayout root, whose static tables let
 * mapBindings fill 10 slots. The constructor hands the IMVideoLayout in slot 9 and the root in
 * slot 0 to IMVideoBinding. It wraps slots 1 to 7 with each plain binding's static bind and adopts
 * the ChatReplyOutContentBinding already built in slot 8. Invalidation, pending checks, the
 * lifecycle owner and execution are each forwarded to that included binding. The class itself
 * holds no variables and observes no fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatReplyOutBinding2 extends IMVideoBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // 10 must equal the slot count given to mapBindings at construction, which covers slots 0
        // to 9.
        sIncludes = new ViewDataBinding.IncludedLayouts(10);
        // The include under the root view fills slot 8, which the constructor reads as
        // ChatReplyOutContentBinding.
        sIncludes.setIncludes(0,
            new String[]{"include_item_chat_reply_out"},
            new int[]{8},
            new int[]{ResourceIds2.include_item_chat_reply_out});
        // content is found by id into slot 9, which is passed to the superclass as the
        // video layout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 9);
    }

    public final ReplyItemBinding avatarBinding;
    public final AvatarInclude contentBinding;
    public final ChatReplyOutContentBinding replyInclude;
    public final ViewRootBinding nameBinding;
    public final FooterItemBinding timeBinding;
    public final IconBinding statusBinding;
    public final BarrierBinding imageBinding;
    public final StatusBinding videoBinding;
    /**
     * Every bit is set at first; invalidateAll in the constructor narrows this to 0x1.
     */
    public long dirtyFlags = -1L;

    public ChatReplyOutBinding2(
        @NonNull DataBindingComponent bindingComponent,
        @NonNull View root
    ) {
        // mapBindings scans root and returns the slot array the other constructor reads, leaving
        // null where no view was found.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public ChatReplyOutBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.im.view.IMVideoLayout) bindings[9]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
        // A null slot leaves its field null instead of calling bind, so code that uses the
        // bindings from slots 1 to 7 has to allow for null.
        this.avatarBinding = bindings[1] != null ? ReplyItemBinding.bind((android.view.View) bindings[1]) : null;
        this.contentBinding = bindings[2] != null ? AvatarInclude.bind((android.view.View) bindings[2]) : null;
        // Slot 8 already holds a binding made from the include table, so it is only cast.
        // setContainedBinding ties it to this binding for rebinds.
        this.replyInclude = (ChatReplyOutContentBinding)bindings[8];
        setContainedBinding(this.replyInclude);
        this.nameBinding = bindings[3] != null ? ViewRootBinding.bind((android.view.View) bindings[3]) : null;
        this.timeBinding = bindings[4] != null ? FooterItemBinding.bind((android.view.View) bindings[4]) : null;
        this.statusBinding = bindings[5] != null ? IconBinding.bind((android.view.View) bindings[5]) : null;
        this.imageBinding = bindings[6] != null ? BarrierBinding.bind((android.view.View) bindings[6]) : null;
        this.videoBinding = bindings[7] != null ? StatusBinding.bind((android.view.View) bindings[7]) : null;
        this.rootContainer.setTag(null);
        // The root is tagged with this binding so it can be found again from the view.
        setRootTag(root);
        // This comes last because it calls replyInclude.invalidateAll, which needs the field
        // assigned above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the single flag, marking that a full rebind is pending.
                dirtyFlags = 0x1L;
        }
        replyInclude.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // Either this binding's own flag or pending work in the include makes the answer true.
        if (replyInclude.hasPendingBindings()) {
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
        // The included binding gets the same owner as this one.
        replyInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change notification never marks this binding
        // dirty.
        return false;
    }
    @Override
    public void executeBindings() {
        synchronized(this) {
            // Clearing before executeBindingsOn means a rebind requested while the include is
            // binding leaves a fresh flag behind.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(replyInclude);
    }
}
