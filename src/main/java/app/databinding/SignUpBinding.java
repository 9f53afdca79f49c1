/*
 * Binds a sign-up form with one text field, an action button, and title and subtitle texts chosen
 * by StoreChannel.isKidsMode(). All work happens on the pass carrying bit 0x1, which invalidateAll
 * sets. That pass caps the field at 32 characters, routes the field's editor action to the button,
 * sets up the loading button and picks the two strings. Text entry does not mark the binding
 * dirty, so these values are applied once per invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.StoreChannel;

public class SignUpBinding extends SignUpBindingBase  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Only the toolbar and header text are found by id; slots 0 to 4 are tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 5);
        sViewsWithIds.put(ViewIds.headerTextView, 6);
    }
    public long mDirtyFlags = -1L;
    @NonNull
    public final android.widget.FrameLayout rootFrame;

    public SignUpBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public SignUpBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 3 is the text field and 4 the action button; slots 2 and 1 are the subtitle and
        // title texts whose values this binding sets.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Every tagged view's tag is cleared before setRootTag, so the root alone holds the
        // binding.
        this.editText.setTag(null);
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.actionButton.setTag(null);
        this.subtitleView.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only 0x1, the bit that gates all of executeBindings' work.
                mDirtyFlags = 0x1L;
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Copied and reset under the lock; bits set later schedule a new pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x1L) != 0) {
            if((dirtyFlags & 0x1L) != 0) {
                // Records the chosen mode in extra bits: 0x4 and 0x10 for kids mode, or 0x2 and
                // 0x8 otherwise.
                if(StoreChannel.isKidsMode()) {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
                else {
                        dirtyFlags |= 0x2L;
                        dirtyFlags |= 0x8L;
                }
            }
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Input capped at 32 characters.
            TextViewBindingAdapter.setMaxLength(this.editText, 32);
            // Action code 6 (EditorInfo.IME_ACTION_DONE) on the field is passed to the adapter
            // together with the action button.
            BindingAdapters.bindEditorAction(this.editText, 6, this.actionButton);
            BindingAdapters.bindLoadingButton(this.actionButton, getRoot().getContext());
            // isKidsMode is called again for each text, so both strings follow its value at this
            // moment: true picks the kids subtitle and title, false picks the regular pair.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, (StoreChannel.isKidsMode()) ? (this.subtitleView.getResources().getString(StringIds.register_kids_subtitle)) : (this.subtitleView.getResources().getString(StringIds.register_subtitle)));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, (StoreChannel.isKidsMode()) ? (this.titleView.getResources().getString(StringIds.register_kids_title)) : (this.titleView.getResources().getString(StringIds.register_title)));
        }
    }
}
