/*
 * Binds an edit-name form. A title variable is written into the first input as both its hint and
 * its text. A one-time setup caps that input at 32 characters, wires its Done editor action to the
 * submit button and configures the toolbar. In mDirtyFlags, bit 0x1 marks a title change and bit
 * 0x2 a full invalidation; setTitle and invalidateAll set these bits, and executeBindings chooses
 * which blocks to run from them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import app.binding.BindingAdapters;
import app.res.VariableIds;
import app.res.ViewIds;

public class EditNameBinding extends FormBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;

    public final ConstraintLayout rootLayout;

    /**
     * Starts with every bit set; the constructor's invalidateAll then sets just 0x2, so the first
     * pass runs both the title block and the setup block.
     */
    public long mDirtyFlags = -1L;

    static {
        // Slots 3 to 6 are found by id: submit button, title text, second input and tip text.
        // Slots 0 to 2 (root layout, toolbar, first input) come from layout tags, which is why
        // their tags are cleared in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.submitButton, 3);
        sViewsWithIds.put(ViewIds.titleText, 4);
        sViewsWithIds.put(ViewIds.secondInput, 5);
        sViewsWithIds.put(ViewIds.tipText, 6);
    }

    public EditNameBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public EditNameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (EditText) bindings[2], (EditText) bindings[5], (ProgressLoadingButton) bindings[3],
                (Toolbar) bindings[1], (TextView) bindings[6], (TextView) bindings[4]);
        this.firstInput.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only the title id is handled; any other id returns false so the caller knows it was not
        // accepted.
        if (VariableIds.title == variableId) {
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(String title) {
        // The value is stored before the 0x1 bit is set, so the pass that follows reads the new
        // title.
        this.title = title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of this binding are told the title property changed before the rebind is
        // requested.
        notifyPropertyChanged(VariableIds.title);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // The title is read once into a local, so setHint and setText receive the same value.
        java.lang.String titleFirstInput = title;
        // Mask 0x3 runs this block on either a title change or a full invalidation. For example,
        // flags 0x1 after setTitle run only this block, while 0x2 runs both blocks.
        if ((dirtyFlags & 0x3L) != 0) {
            this.firstInput.setHint(titleFirstInput);
            TextViewBindingAdapter.setText(this.firstInput, titleFirstInput);
        }
        // Only a full invalidation reaches the setup block, so a title change alone does not
        // rewire the editor action or reset the toolbar.
        if ((dirtyFlags & 0x2L) != 0) {
            TextViewBindingAdapter.setMaxLength(this.firstInput, 32);
            BindingAdapters.bindEditorAction(this.firstInput, EditorInfo.IME_ACTION_DONE, this.submitButton);
            BindingAdapters.setToolbarTitle(this.toolbar, true, null, 0, 0);
        }
    }

}
