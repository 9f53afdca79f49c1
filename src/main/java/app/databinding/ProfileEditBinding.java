/*
 * Binds a form with name and password fields and a submit button, enabling the button only when
 * both fields contain text. Each field's text watcher feeds an inverse-binding listener that sets
 * its own dirty bit and requests a rebind. executeBindings then reads the fields, derives the
 * enabled state and applies it. The watchers, the editor action and the loading-button setup are
 * attached only on the pass carrying bit 0x4, which invalidateAll sets. The listeners,
 * invalidateAll and executeBindings share mDirtyFlags under the binding's lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;
import android.text.TextUtils;

public class ProfileEditBinding extends EditBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views found by id into slots 3 to 8; slots 0 to 2 are the tagged root, password field
        // and submit button.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 3);
        sViewsWithIds.put(ViewIds.titleTextView, 4);
        sViewsWithIds.put(ViewIds.name_edit, 5);
        sViewsWithIds.put(ViewIds.nameInputLayout, 6);
        sViewsWithIds.put(ViewIds.confirmButton, 7);
        sViewsWithIds.put(ViewIds.skipButton, 8);
    }
    // Text changes in the name field mark flag 0x1 dirty and schedule a rebind
    public androidx.databinding.InverseBindingListener nameListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Locks on the outer binding, the same monitor executeBindings uses, so this OR is not
            // lost against its read-and-clear.
            synchronized (ProfileEditBinding.this) {
                mDirtyFlags |= 0x1L;
            }
            requestRebind();
        }
    };
    // Text changes in the password field mark flag 0x2 dirty and schedule a rebind
    public androidx.databinding.InverseBindingListener passwordListener = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Same lock as the name listener, so both bits can accumulate before one pass handles
            // them.
            synchronized (ProfileEditBinding.this) {
                mDirtyFlags |= 0x2L;
            }
            requestRebind();
        }
    };
    /**
     * Bits: 0x1 name changed, 0x2 password changed, 0x4 full setup; 0x8 and 0x10 are set only
     * inside executeBindings. Starts at all ones, so a pass is pending before invalidateAll
     * narrows it to 0x4.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final android.widget.FrameLayout rootFrame;

    public ProfileEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public ProfileEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 1 and 2 are the tagged password field and submit button; slots 5 and 7 come from
        // the id table.
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[1]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[7]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[2]
            , (com.google.android.material.textfield.TextInputLayout) bindings[6]
            , (androidx.appcompat.widget.Toolbar) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[8]
            );
        this.passwordEdit.setTag(null);
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x4, which lies inside the 0x7 mask, so the next pass both attaches
                // the watchers and computes the button state.
                mDirtyFlags = 0x4L;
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
        // Copied and reset under the lock; listener bits set after this point schedule another
        // pass.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean submitEnabled = false;
        boolean nameNotEmpty = false;
        boolean passwordNotEmpty = false;

        // Any of the three low bits triggers a recompute. A name edit gives 0x1 and a password
        // edit gives 0x2, and either re-reads the name.
        if ((dirtyFlags & 0x7L) != 0) {
            nameNotEmpty = !TextUtils.isEmpty(this.nameEdit.getText());
            if((dirtyFlags & 0x7L) != 0) {
                if(nameNotEmpty) {
                        // Marks 0x10 when the name has text and 0x8 when it is empty, so the
                        // password is read only in the first case.
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x8L;
                }
            }
        }
        // The password is only checked once the name is filled in
        if ((dirtyFlags & 0x10L) != 0) {
            passwordNotEmpty = !TextUtils.isEmpty(this.passwordEdit.getText());
        }

        if ((dirtyFlags & 0x7L) != 0) {
            // Enabled only when both fields are non-empty. Name "a" with an empty password gives
            // false; an empty name gives false without reading the password; both filled gives
            // true.
            submitEnabled = nameNotEmpty ? passwordNotEmpty : false;
        }
        // Runs once per invalidation; a listener bit alone (0x1 or 0x2) skips this block, so
        // watchers are not added again on each keystroke.
        if ((dirtyFlags & 0x4L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.nameEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameListener);
            // Action code 6 (EditorInfo.IME_ACTION_DONE) on the password field is passed to the
            // adapter together with the submit button.
            BindingAdapters.bindEditorAction(this.passwordEdit, 6, this.submitButton);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordEdit, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordListener);
            BindingAdapters.bindLoadingButton(this.submitButton, getRoot().getContext());
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // Applied on each recompute pass; with both fields empty, the setup pass leaves the
            // button disabled.
            this.submitButton.setEnabled(submitEnabled);
        }
    }
}
