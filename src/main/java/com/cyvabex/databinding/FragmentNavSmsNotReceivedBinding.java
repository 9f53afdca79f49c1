/*
 * Holds the views of a screen with three edit texts, a toolbar and a send text view, and ties the
 * enabled state of the edit texts to one nullable Boolean variable, editable. The constructor
 * gathers the views into an array, assigns them to fields and marks everything dirty. setEditable
 * or setVariable records a change as a bit in mDirtyFlags and asks for a rebind, and
 * executeBindings later reads and clears the flags and applies editable to the three fields. The
 * flags are shared between the setters and the rebind pass, so every access to them holds the lock
 * on this binding.
 */
package com.cyvabex.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_nav_sms_not_received: the views that its screen reads.
 */
public class FragmentNavSmsNotReceivedBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Maps view ids to slots of the bindings array. Slots 2 to 4 are absent because the edit
        // texts are found through their binding tags instead, which is why those tags are cleared
        // in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.tvSend, 5);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatEditText firstEditText;

    @NonNull
    public final AppCompatEditText secondEditText;

    @NonNull
    public final AppCompatEditText thirdEditText;

    @NonNull
    public final AppCompatTextView tvSend;

    @Nullable
    protected Boolean mEditable;

    /**
     * One bit per variable, and 0x2L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavSmsNotReceivedBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // The array has six slots: slot 0 is the root and the others match the indices read in the
        // next constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    public FragmentNavSmsNotReceivedBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.firstEditText = (AppCompatEditText) bindings[2];
        this.secondEditText = (AppCompatEditText) bindings[3];
        this.thirdEditText = (AppCompatEditText) bindings[4];
        this.tvSend = (AppCompatTextView) bindings[5];
        ((View) bindings[0]).setTag(null);
        this.firstEditText.setTag(null);
        this.secondEditText.setTag(null);
        this.thirdEditText.setTag(null);
        setRootTag(root);
        // Starts with the full-rebind bit, so the first rebind pass applies editable even if no
        // setter has run.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, which replaces any pending variable bit. This is harmless
            // because every mask tested in executeBindings includes the full-rebind bit.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any id other than editable returns false, so the caller knows the value was not taken. A
        // matching id with a non-Boolean value fails with ClassCastException at the cast.
        if (BR.editable == variableId) {
            setEditable((Boolean) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setEditable(@Nullable Boolean editable) {
        this.mEditable = editable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.editable);
        super.requestRebind();
    }

    @Nullable
    public Boolean getEditable() {
        return mEditable;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean editable = this.mEditable;
        // 0x3L is editable's bit 0x1L plus the full-rebind bit 0x2L. safeUnbox turns a null
        // editable into false, so all three fields stay disabled until editable is set to true.
        if ((dirtyFlags & 0x3L) != 0) {
            this.firstEditText.setEnabled(safeUnbox(editable));
            this.secondEditText.setEnabled(safeUnbox(editable));
            this.thirdEditText.setEnabled(safeUnbox(editable));
        }
    }
}
