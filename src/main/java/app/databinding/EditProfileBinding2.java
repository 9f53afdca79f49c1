/*
 * Binds an edit-profile input screen with two variables: a title string and a send-enabled flag.
 * Each setter stores its value, ORs its own dirty bit and requests a rebind. executeBindings takes
 * and clears the bits under the lock, then updates only the views tied to the bits it took. The
 * title drives one text view, and the flag drives the background colours of the edit field and the
 * root frame. The full-rebind bit also wires the IME action and the button setup.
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
import app.res.ResourceIdsPrimary;
import app.res.VariableIds;
import app.res.ViewIds;
import app.util2.DensityUtils;

public class EditProfileBinding2 extends BaseInputBinding {

    public static final ViewDataBinding.IncludedLayouts sIncludes;
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 4);
        sViewsWithIds.put(ViewIds.left_text, 5);
        sViewsWithIds.put(ViewIds.hint_text, 6);
    }
    /**
     * Bit 0x1 is titleText, 0x2 is sendEnabled and 0x4 is a full rebind. Bits 0x8 to 0x40 only
     * ever appear in the local copy inside executeBindings.
     */
    public long mDirtyFlags = -1L;
    
    @NonNull
    public final android.widget.FrameLayout mboundView0;

    public EditProfileBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public EditProfileBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[4]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[6]
            );
        this.editField.setTag(null);
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.actionButton.setTag(null);
        this.rightText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting only 0x4 is enough for a full pass, since each test in executeBindings
                // (0x6, 0x4, 0x5) includes that bit.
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
        // Ids other than the two known variables are reported as not set. A null or non-Boolean
        // value for sendEnabled throws on the cast.
        if (VariableIds.titleText == variableId) {
            setTitleText((String) variable);
        }
        else if (VariableIds.sendEnabled == variableId) {
            setSendEnabled((boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTitleText(@Nullable String TitleText) {
        this.mTitleText = TitleText;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // The change notification goes out before the rebind request. The rebind touches only
        // rightText, because 0x1 matches only the 0x5 test.
        notifyPropertyChanged(VariableIds.titleText);
        super.requestRebind();
    }
    @Override
    public void setSendEnabled(boolean SendEnabled) {
        this.mSendEnabled = SendEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(VariableIds.sendEnabled);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a setter that runs during this pass sets
            // its bit again and is picked up by the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
            java.lang.String titleText = mTitleText;
            boolean sendEnabled = mSendEnabled;

        // Chooses which colour pair to compute. True adds 0x10 and 0x40 (enabled background and
        // text); false adds 0x8 and 0x20 (the disabled ones).
        if ((dirtyFlags & 0x6L) != 0) {
                if (sendEnabled) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
        }

        // The colour resource for the branch not chosen stays 0 and is never read afterwards.
        int disabledTextColorRes = ((dirtyFlags & 0x20L) != 0) ? ResourceIdsPrimary.default_text_disabled : 0;
        int enabledTextColorRes = ((dirtyFlags & 0x40L) != 0) ? ResourceIdsPrimary.default_text : 0;
        int disabledBgColor = 0;
        if ((dirtyFlags & 0x8L) != 0) {
            disabledBgColor = DensityUtils.resolveColor(getRoot().getContext(), ResourceIdsPrimary.default_gray);
        }
        int enabledBgColor = 0;
        if ((dirtyFlags & 0x10L) != 0) {
            enabledBgColor = DensityUtils.resolveColor(getRoot().getContext(), ResourceIdsPrimary.bg_color_enabled);
        }

        int editFieldColor = 0;
        int frameColor = 0;
        // Example: after setSendEnabled(false) the flags are 0x2, so 0x8 and 0x20 are added.
        // frameColor becomes the resolved default gray, editFieldColor becomes the resolved
        // disabled text colour, and the 0x4 and 0x5 blocks are skipped.
        if ((dirtyFlags & 0x6L) != 0) {
            frameColor = sendEnabled ? enabledBgColor : disabledBgColor;
            editFieldColor = DensityUtils.resolveColor(getRoot().getContext(),
                    sendEnabled ? enabledTextColorRes : disabledTextColorRes);
        }

        if ((dirtyFlags & 0x6L) != 0) {
                BindingAdapters.setBackgroundColor(this.editField, editFieldColor);
                BindingAdapters.setBackgroundColor(this.mboundView0, frameColor);
        }
        // Runs only on a full rebind, not on title or flag changes.
        if ((dirtyFlags & 0x4L) != 0) {
                // 6 is EditorInfo.IME_ACTION_DONE
                BindingAdapters.bindImeAction(this.editField, 6, actionButton);
                BindingAdapters.setupButton(this.actionButton, getRoot().getContext());
        }
        if ((dirtyFlags & 0x5L) != 0) {
                TextViewBindingAdapter.setText(this.rightText, titleText);
        }
    }
    /* flag mapping
        flag 0 (0x1L): titleText
        flag 1 (0x2L): sendEnabled
        flag 2 (0x4L): null
    flag mapping end*/
}
