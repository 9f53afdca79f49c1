/*
 * Binds an outgoing chat item layout, passing a status icon, a card, two text views and the root
 * ConstraintLayout to the base binding, and keeps the included reply layout as a child binding.
 * mapBindings fills a 13-slot array from the static tables: slot 0 is the root, slot 8 the
 * include, and slots 9 to 12 the views with ids. The array constructor casts those slots, binds
 * seven optional sub-layouts from slots 1 to 7 when present, tags the root and calls
 * invalidateAll, which requests the first bind. Afterwards one dirty long, read and written under
 * this object's lock, decides whether executeBindings has work, and each step is also applied to
 * the include.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ChatOutBinding extends app.databinding.CardItemBinding2 {
    @Nullable
    public static final androidx.databinding.ViewDataBinding.IncludedLayouts includes;
    @Nullable
    public static final android.util.SparseIntArray viewIds;
    static {
        // Size 13 must equal the length passed to mapBindings below; the include named here fills
        // slot 8 under the root entry 0.
        includes = new androidx.databinding.ViewDataBinding.IncludedLayouts(13);
        includes.setIncludes(0, 
            new java.lang.String[] {"include_item_chat_reply_out"},
            new int[] {8},
            new int[] {app.res.ResourceIds2.include_item_chat_reply_out});
        viewIds = new android.util.SparseIntArray();
        // The view id named content goes to slot 9 as a CardView, which is separate from the
        // content field that holds the include in slot 8.
        viewIds.put(app.res.ViewIds.content, 9);
        viewIds.put(app.res.ViewIds.message_content, 10);
        viewIds.put(app.res.ViewIds.secondaryText, 11);
        viewIds.put(app.res.ViewIds.statusIcon, 12);
    }
    // views
    @NonNull
    public final app.databinding.ChatReplyOutContentBinding content;
    @Nullable
    public final app.databinding.ItemTitleBinding replyIn;
    @Nullable
    public final app.databinding.CheckBoxItemBinding replyVoice;
    @Nullable
    public final app.databinding.ProgressWheelBinding replyLocation;
    @Nullable
    public final app.databinding.ChatReactLayoutBinding replyFile;
    @Nullable
    public final app.databinding.IconBinding replyImage;
    @Nullable
    public final app.databinding.StatusBinding replyStatus;
    @Nullable
    public final app.databinding.BarrierBinding replyVideo;

    public ChatOutBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewIds));
    }
    public ChatOutBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the view type found at that slot: 12 is the status icon, 9 the
        // card, 11 and 10 the text views, and 0 the root.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[12]
            , (androidx.cardview.widget.CardView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            );
        this.content = (app.databinding.ChatReplyOutContentBinding) bindings[8];
        // Making the include a contained binding lets this binding track it as a child for
        // rebinding.
        setContainedBinding(this.content);
        // Each optional field is bound only when its slot is non-null and stays null otherwise;
        // slot 4 feeds replyLocation and slot 3 replyFile, so the field order does not follow the
        // slot order.
        this.replyIn = bindings[1] != null ? app.databinding.ItemTitleBinding.bind((android.view.View) bindings[1]) : null;
        this.replyVoice = bindings[2] != null ? app.databinding.CheckBoxItemBinding.bind((android.view.View) bindings[2]) : null;
        this.replyLocation = bindings[4] != null ? app.databinding.ProgressWheelBinding.bind((android.view.View) bindings[4]) : null;
        this.replyFile = bindings[3] != null ? app.databinding.ChatReactLayoutBinding.bind((android.view.View) bindings[3]) : null;
        this.replyImage = bindings[5] != null ? app.databinding.IconBinding.bind((android.view.View) bindings[5]) : null;
        this.replyStatus = bindings[7] != null ? app.databinding.StatusBinding.bind((android.view.View) bindings[7]) : null;
        this.replyVideo = bindings[6] != null ? app.databinding.BarrierBinding.bind((android.view.View) bindings[6]) : null;
        // Clearing the tag first lets setRootTag record this binding on the root view.
        this.root.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and schedules the first bind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This replaces the all-ones starting value with the single flag 0x1; any nonzero
                // value makes hasPendingBindings return true.
                mDirtyFlags = 0x1L;
        }
        content.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending for this binding too, even when its own
        // flags are zero.
        if (content.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any id without keeping the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is passed down so the include observes under the same lifecycle.
        content.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are observed, so this never asks for a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Resetting before the include executes means that any invalidation during that run
            // leaves the flag set for the next pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(content);
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
