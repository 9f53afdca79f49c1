/*
 * Binds a form layout with a toolbar, an edit text and a loading button, and is the only binding
 * in this package with work in executeBindings: when bit 0x1 is dirty it calls
 * BindingAdapters.setViewVisible on the submit button. The constructor sets that bit through
 * invalidateAll, so the adapter runs on the first rebind and again after each later invalidateAll.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class LoadingButtonFormBindingImpl extends EditTextToolbarBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Toolbar and edit text are found by id in slots 2 and 3; slot 1, the submit button, is
        // absent from the map and comes from its binding tag, and slot 0 is the root container.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.editText, 3);
    }

    public LoadingButtonFormBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    public LoadingButtonFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[3]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[1]
            , (android.widget.LinearLayout) bindings[0]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        // Both views that carried tags for this binding get them cleared after mapping.
        this.submitButton.setTag(null);
        this.contentContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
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
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so an invalidateAll from another thread
            // is either handled in this pass or left for the next one, not lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Bit 0x1 is the only flag used; after the constructor dirtyFlags is 0x1, so 0x1 & 0x1 is
        // nonzero and the adapter runs, while a second call with no invalidation sees 0 and skips
        // it.
        if ((dirtyFlags & 0x1L) != 0) {

                BindingAdapters.setViewVisible(this.submitButton, getRoot().getContext());
        }
    }
    // dirty flag
    public  long dirtyFlags = 0xffffffffffffffffL;
}
