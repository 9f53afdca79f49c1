/*
 * Binds the compact chat reply panel, a smaller form of the reply panel with 7 slots. Only the
 * content view and the root go to the base class. Optional child bindings are built for whichever
 * tagged views exist, and slot 5 holds the included layout's binding. One dirty bit covers the
 * panel itself, and every invalidate, pending check, lifecycle change and execution is forwarded
 * to that included binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import app.res.ResourceIds2;
import app.res.ViewIds;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

public class ChatReplyPanelCompactBinding extends ChatReplyPanelCompactBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // The size must equal the 7 slots passed to mapBindings; the include hosted by the root
        // lands in slot 5.
        sIncludes = new ViewDataBinding.IncludedLayouts(7);
        sIncludes.setIncludes(
            0, new String[] {"include_item_chat_reply_in"}, new int[] {5}, new int[] {ResourceIds2.include_item_chat_reply_in});
        // content is found only by id, in slot 6, after the tagged views 0 to 5.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.content, 6);
    }
    // included layouts; all but the reply one are optional in this layout
    @Nullable
    public final ChatReactBinding mboundView4;
    @Nullable
    public final NameTextItemBinding mboundView2;
    @Nullable
    public final ChatItemPartBinding mboundView3;
    @Nullable
    public final CheckBoxItemBinding mboundView1;
    @NonNull
    public final BackgroundBaseBinding mboundView5;

    /**
     * Every bit is set until the constructor's invalidateAll leaves only 0x1.
     */
    public long mDirtyFlags = -0x1l;

    public ChatReplyPanelCompactBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The returned array has 7 entries, indexed exactly as the casts in the next constructor
        // expect.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public ChatReplyPanelCompactBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (VectorCompatTextView) bindings[6]
            , (ConstraintLayout) bindings[0]
            );
        // A slot is null when the inflated variant has no such view, so binding is skipped rather
        // than passed a null view.
        Object view1 = bindings[1];
        this.mboundView1 = view1 != null ? CheckBoxItemBinding.bind((View) view1) : null;
        Object view2 = bindings[2];
        this.mboundView2 = view2 != null ? NameTextItemBinding.bind((View) view2) : null;
        Object view3 = bindings[3];
        this.mboundView3 = view3 != null ? ChatItemPartBinding.bind((View) view3) : null;
        // mapBindings already built this binding for the include, so it is only cast and
        // registered.
        this.mboundView5 = (BackgroundBaseBinding) bindings[5];
        setContainedBinding(this.mboundView5);
        Object view4 = bindings[4];
        this.mboundView4 = view4 != null ? ChatReactBinding.bind((View) view4) : null;
        // The root's binding tag is cleared now that the slot array holds the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // This sets the bit that makes the first frame bind both this panel and its include.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1l;
        }
        // The include must also start fully dirty, or its first pass would skip its expressions.
        mboundView5.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The include's pending work is reported here because executeBindings runs it.
        if (mboundView5.hasPendingBindings()) {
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
        // Forwarding the owner keeps the include's observers on the same lifecycle as this panel.
        mboundView5.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // The panel binds nothing itself, so its pass is clearing its bit and running the include.
        ViewDataBinding.executeBindingsOn(mboundView5);
    }
}
