/*
 * Binds a chat reply row that wraps an included reply-content layout plus seven optional
 * sub-views. It has no variables or expressions of its own. It only forwards invalidation,
 * pending-state checks, lifecycle and rebinding to the included binding. The static tables tell
 * mapBindings how to fill an eleven-slot array, the second constructor turns those slots into
 * typed fields, and invalidateAll schedules the first pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatReplyBinding4 extends ChatInputBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Eleven slots: 0 is the root, 1 to 7 are optional sub-views, 8 is the included reply
        // layout and 9 to 10 are views found by id. The include is declared on the view in slot 0,
        // and its binding object lands in slot 8.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(
                0, new String[]{"include_item_chat_reply_out"},
                new int[]{8},
                new int[]{ResourceIds2.include_item_chat_reply_out});
        // Views located by id rather than by binding tag go into slots 9 and 10, which the
        // constructor hands to the superclass as the content layout and the text view.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 9);
        sViewsWithIds.put(ViewIds.chatListText, 10);
    }

    // Field Declarations
    @Nullable
    public final ItemTitleBinding avatarBinding;
    @Nullable
    public final CheckBoxItemBinding nameBinding;
    @NonNull
    public final ChatReplyOutContentBinding replyBinding;
    @Nullable
    public final ChatReactLayoutBinding stickerBinding;
    @Nullable
    public final ProgressWheelBinding bubbleBinding;
    @Nullable
    public final IconBinding voiceBinding;
    @Nullable
    public final BarrierBinding imageBinding;
    @Nullable
    public final StatusBinding fileBinding;
    // Dirty Flags
    public long mDirtyFlags = -1L;

    public ChatReplyBinding4(DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns the filled slot array that the other
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    public ChatReplyBinding4(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observable fields this binding registers, so onFieldChange never
        // has anything to handle.
        super(bindingComponent, root, 0
                , (LinearLayout) bindings[9]
                , (EmojiAppCompatTextView) bindings[10]
                , (ConstraintLayout) bindings[0]
        );
        // Slots 1 to 7 may be absent from the inflated layout, so each is bound only when its view
        // exists; otherwise the field stays null.
        ItemTitleBinding containedBinding0 = bindings[1] != null ? ItemTitleBinding.bind((View) bindings[1]) : null;
        this.avatarBinding = containedBinding0;
        CheckBoxItemBinding containedBinding1 = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.nameBinding = containedBinding1;
        // Slot 8 already holds the included layout's binding created by mapBindings, so it is cast
        // rather than bound, and setContainedBinding links it to this binding.
        this.replyBinding = (ChatReplyOutContentBinding) bindings[8];
        setContainedBinding(this.replyBinding);
        ChatReactLayoutBinding containedBinding2 = bindings[3] != null ? ChatReactLayoutBinding.bind((View) bindings[3]) : null;
        this.stickerBinding = containedBinding2;
        ProgressWheelBinding containedBinding3 = bindings[4] != null ? ProgressWheelBinding.bind((View) bindings[4]) : null;
        this.bubbleBinding = containedBinding3;
        IconBinding containedBinding4 = bindings[5] != null ? IconBinding.bind((View) bindings[5]) : null;
        this.voiceBinding = containedBinding4;
        BarrierBinding containedBinding5 = bindings[6] != null ? BarrierBinding.bind((View) bindings[6]) : null;
        this.imageBinding = containedBinding5;
        StatusBinding containedBinding6 = bindings[7] != null ? StatusBinding.bind((View) bindings[7]) : null;
        this.fileBinding = containedBinding6;
        this.rootContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int id, @Nullable Object obj, int fieldId) {
        return false;
    }

    // Execute Bindings
    @Override
    public void executeBindings() {
        synchronized (this) {
            // With nothing of its own to compute, a pass just clears the flag and runs any pending
            // work on the included reply binding.
            mDirtyFlags = 0L;
        }
        executeBindingsOn(this.replyBinding);
    }

    // Invalidate
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The included binding is invalidated too, so both are refreshed on the next pass.
            mDirtyFlags = 1L;
        }
        this.replyBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending if either this binding or the included one still has dirty flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.replyBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id and stores nothing.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The included binding gets the same lifecycle owner as this one.
        this.replyBinding.setLifecycleOwner(lifecycleOwner);
    }
}
