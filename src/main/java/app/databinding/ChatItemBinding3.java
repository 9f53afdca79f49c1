/*
 * Data-binding holder for a layout with a ConstraintLayout root. The static tables tell
 * mapBindings which of 11 slots each view or include fills, and the three-argument constructor
 * turns those slots into superclass fields and nested bindings. Slots 1 to 5 are wrapped with each
 * type's static bind and stay null when mapBindings left the slot empty. Invalidation, pending
 * checks, the lifecycle owner and execution are all passed on to the one included binding in slot
 * 6. This class binds no variables of its own.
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

public class ChatItemBinding3 extends CardInfoBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // The 11 here matches the slot count passed to mapBindings in the two-argument
        // constructor, so both must change together when a slot is added.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The include under the root view fills slot 6, and the constructor reads slot 6 as the
        // BackgroundBaseBinding binding.
        sIncludes.setIncludes(0,
            new String[]{"include_item_chat_reply_in"},
            new int[]{6},
            new int[]{ResourceIds2.include_item_chat_reply_in});
        // Each id maps to the slot the constructor casts: content to the MaterialCardView in 7,
        // replyTitle and message_content to TextViews in 8 and 9, and replyStatus to the
        // VectorCompatTextView in 10.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 7);
        sViewsWithIds.put(ViewIds.replyTitle, 8);
        sViewsWithIds.put(ViewIds.message_content, 9);
        sViewsWithIds.put(ViewIds.replyStatus, 10);
    }

    public final ReplyInclude avatarBinding;
    public final AvatarInclude contentBinding;
    public final AvatarBinding2 replyBinding;
    public final VoiceInclude nameBinding;
    public final BackgroundBaseBinding replyInclude;
    public final BadgeInclude timeBinding;
    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x1.
     */
    public long dirtyFlags = -1L;

    public ChatItemBinding3(
        @NonNull DataBindingComponent bindingComponent,
        @NonNull View root
    ) {
        // mapBindings walks root once and returns one object per slot, with null wherever nothing
        // was found.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public ChatItemBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[7]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
        this.avatarBinding = bindings[1] != null ? ReplyInclude.bind((android.view.View) bindings[1]) : null;
        this.contentBinding = bindings[2] != null ? AvatarInclude.bind((android.view.View) bindings[2]) : null;
        this.replyBinding = bindings[3] != null ? AvatarBinding2.bind((android.view.View) bindings[3]) : null;
        this.nameBinding = bindings[4] != null ? VoiceInclude.bind((android.view.View) bindings[4]) : null;
        // Slot 6 already holds a binding object built from the include table, so it is cast rather
        // than bound. setContainedBinding then links it to this binding so its rebinds follow this
        // one.
        this.replyInclude = (BackgroundBaseBinding)bindings[6];
        setContainedBinding(this.replyInclude);
        this.timeBinding = bindings[5] != null ? BadgeInclude.bind((android.view.View) bindings[5]) : null;
        // Clearing the tag drops the layout tag that mapBindings read, and setRootTag then stores
        // this binding on root so it can be looked up from the view.
        this.rootContainer.setTag(null);
        setRootTag(root);
        // This must run after replyInclude is assigned, because invalidateAll calls
        // replyInclude.invalidateAll.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only flag used, so any nonzero value means a rebind is due.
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
        // Work still pending in the included binding also counts, since its views belong to this
        // layout.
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
        replyInclude.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    @Override
    public void executeBindings() {
        synchronized(this) {
            // The flags are cleared under the lock before the include runs, so an invalidate that
            // arrives during executeBindingsOn sets them again instead of being lost.
            this.dirtyFlags = 0;
        }
        executeBindingsOn(replyInclude);
    }
}
