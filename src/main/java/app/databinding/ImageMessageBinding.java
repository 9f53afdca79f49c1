/*
 * Holds the view references for an image-style item layout and keeps one included layout's binding
 * in step with it. The two-argument constructor has mapBindings fill an 11-slot array. The full
 * constructor passes the mask view, percent view and root to the parent and wraps seven sub-views.
 * It then registers the included binding in slot 8. A single dirty flag drives invalidation, the
 * pending check and execution, each of which also reaches mboundView8, as setLifecycleOwner does.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import res.LayoutIds;
import app.res.ViewIds;

import com.zenrimex.cyvabex.im.view.IMImageMaskView;
import com.zenrimex.cyvabex.im.view.IMPercentView;

public class ImageMessageBinding extends ImageMaskBinding2 {
    
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    
    public final ChatReplyOutContentBinding mboundView8;
    
    public final CheckBoxItemBinding checkBoxBinding;
    
    public final ViewRootBinding rootBinding;
    
    public final StatusBinding statusBinding;
    
    public final ItemTitleBinding titleBinding;
    
    public final ChatReactLayoutBinding reactLayoutBinding;
    
    public final IconBinding iconBinding;
    
    public final BarrierBinding barrierBinding;
    
    /**
     * Starts with every bit set. Set to 1 by invalidateAll and to 0 by executeBindings, always
     * under this object's lock.
     */
    public long mDirtyFlags = -1L;
    
    static {
        // Slot layout: 0 is the root, 1–7 are wrapped by bind calls, 8 holds the included layout,
        // and 9–10 come from the id map.
        sIncludes = new ViewDataBinding.IncludedLayouts(11);
        // The root includes this layout in slot 8, which is why mboundView8 is cast to a binding
        // type.
        sIncludes.setIncludes(0, new String[]{"include_item_chat_reply_out"}, new int[]{8}, new int[]{LayoutIds.include_item_chat_reply_out});
        sViewsWithIds.put(ViewIds.content, 9);
        sViewsWithIds.put(ViewIds.percentView, 10);
    }
    
    public ImageMessageBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    
    public ImageMessageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 9 becomes the mask view, 10 the percent view and 0 the root layout, matching the
        // parent constructor's order.
        super(bindingComponent, root, 0, (IMImageMaskView) bindings[9], (IMPercentView) bindings[10], (ConstraintLayout) bindings[0]);
        this.titleBinding = bindings[1] != null ? ItemTitleBinding.bind((View) bindings[1]) : null;
        this.checkBoxBinding = bindings[2] != null ? CheckBoxItemBinding.bind((View) bindings[2]) : null;
        this.mboundView8 = (ChatReplyOutContentBinding) bindings[8];
        // Registering it lets lifecycle and rebind requests from this binding reach the included
        // one.
        setContainedBinding(this.mboundView8);
        // Each bind is skipped when its slot is null, leaving that field null.
        this.rootBinding = bindings[3] != null ? ViewRootBinding.bind((View) bindings[3]) : null;
        this.reactLayoutBinding = bindings[4] != null ? ChatReactLayoutBinding.bind((View) bindings[4]) : null;
        this.iconBinding = bindings[5] != null ? IconBinding.bind((View) bindings[5]) : null;
        this.barrierBinding = bindings[6] != null ? BarrierBinding.bind((View) bindings[6]) : null;
        this.statusBinding = bindings[7] != null ? StatusBinding.bind((View) bindings[7]) : null;
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1;
        }
        // Forwarded so the included layout also re-executes on the next pass.
        mboundView8.invalidateAll();
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the included binding counts as pending here even when this flag is 0.
        if (mboundView8.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
    
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView8.setLifecycleOwner(lifecycleOwner);
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observables are tracked, so field changes never schedule a rebind.
        return false;
    }
    
    @Override
    public void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs only the included binding's pending work; this binding sets no views of its own.
        ViewDataBinding.executeBindingsOn(mboundView8);
    }
}
