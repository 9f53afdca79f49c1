/*
 * Binds the chat reply panel layout. The constructor maps the view tree once into 11 slots and
 * hands five views to the base class. Views that are present get their own child bindings, and the
 * root hosts an included layout in slot 6 as a contained binding. The panel has no expressions of
 * its own, so its only state is one dirty bit. Invalidation, pending checks, lifecycle and
 * execution are all passed on to that included binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

public class ChatReplyPanelBinding extends ChatReplyPanelBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size 11 matches the slot count given to mapBindings; slot 0, the root, hosts the
        // include_item_chat_reply_in layout, whose binding is placed in slot 6.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        sIncludes.setIncludes(
            0, new String[] {"include_item_chat_reply_in"}, new int[] {6}, new int[] {ResourceIds2.include_item_chat_reply_in});
        sViewsWithIds = new SparseIntArray();
        // Views found by id rather than by tag fill slots 7 to 10, after the tagged views and the
        // include.
        sViewsWithIds.put(ViewIds.content, 7);
        sViewsWithIds.put(ViewIds.replyTitle, 8);
        sViewsWithIds.put(ViewIds.statusText, 9);
        sViewsWithIds.put(ViewIds.replyIcon, 10);
    }
    // included layouts; all but the reply one are optional in this layout
    @Nullable
    public final ChatReactBinding mboundView5;
    @Nullable
    public final AvatarBinding2 mboundView2;
    @Nullable
    public final NameTextItemBinding mboundView3;
    @Nullable
    public final CheckBoxItemBinding mboundView1;
    @NonNull
    public final BackgroundBaseBinding mboundView6;
    @Nullable
    public final ChatItemPartBinding mboundView4;

    /**
     * All bits start set; the constructor's invalidateAll narrows this to 0x1.
     */
    public long mDirtyFlags = -0x1l;

    public ChatReplyPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree once and returns the slot array that the second constructor
        // reads by index.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public ChatReplyPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[10]
            , (CardView) bindings[7]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[8]
            , (ConstraintLayout) bindings[0]
            );
        // Slots 1 to 5 are null when the inflated layout lacks that view, so each child binding is
        // built only when its view exists.
        Object view1 = bindings[1];
        this.mboundView1 = view1 != null ? CheckBoxItemBinding.bind((View) view1) : null;
        Object view2 = bindings[2];
        this.mboundView2 = view2 != null ? AvatarBinding2.bind((View) view2) : null;
        Object view3 = bindings[3];
        this.mboundView3 = view3 != null ? NameTextItemBinding.bind((View) view3) : null;
        Object view4 = bindings[4];
        this.mboundView4 = view4 != null ? ChatItemPartBinding.bind((View) view4) : null;
        // The include's binding is already built by mapBindings from sIncludes, so it is cast
        // rather than bound.
        this.mboundView6 = (BackgroundBaseBinding) bindings[6];
        // Registering it as contained lets it share this binding's rebind cycle.
        setContainedBinding(this.mboundView6);
        Object view5 = bindings[5];
        this.mboundView5 = view5 != null ? ChatReactBinding.bind((View) view5) : null;
        this.rootLayout.setTag(null);
        // Storing this binding on the root lets a later lookup on that view return it instead of
        // binding again.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1l;
        }
        // The include is invalidated too, so the first pass fully binds it as well.
        mboundView6.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here, because this binding runs it.
        if (mboundView6.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
            return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The include gets the same owner, so its LiveData bindings follow the same lifecycle.
        mboundView6.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Clearing the flags is all this layout needs; the real work is the include's own pass.
        ViewDataBinding.executeBindingsOn(mboundView6);
    }
}
