/*
 * Binds a phone-number entry screen made of a toolbar, three labels, a phone field and a submit
 * button. It is driven by two strings, two booleans and the field's own text. Each setter stores
 * its value and sets one bit of mDirtyFlags, the text watcher sets another bit when the user
 * types, and invalidateAll sets 0x20. executeBindings turns these bits into masks that choose
 * which values to compute and which views to update. Colors, third-label visibility and the
 * toolbar title follow enabledFlag, while the submit button follows loadingFlag and whether the
 * field has text.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.ui.signup.JTSignUpSupportActivity;
import com.zenrimex.cyvabex.view.PhoneNumberEditText;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

import android.text.TextUtils;
import app.binding.BindingAdapters;
import app.context.ContextExtensionsKt;
import app.res.ResourceIdsPrimary;
import app.res.VariableIds;
import app.res.ViewIds;
import app.util2.DensityUtils;
import app.util2.StoreChannel;

public class SignUpBinding2 extends PhoneInputBinding2 {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 7 is found by view id; slots 0 to 6 are found through binding tags that the
        // constructor clears.
        sViewsWithIds.put(ViewIds.phoneInputLayout, 7);
    }

    /**
     * Attached to the phone field during the 0x20 pass. Bit 0x10 appears only in the mask 0x32, so
     * each edit refreshes the submit button alone.
     */
    public InverseBindingListener editTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // The phone text changed: the button's enabled state must be recomputed
            synchronized (SignUpBinding2.this) {
                mDirtyFlags |= 0x10L;
            }
            requestRebind();
        }
    };
    // Dirty Flags
    public long mDirtyFlags = -1L;
    // Field Declarations
    @NonNull
    public final FrameLayout frameLayout;

    public SignUpBinding2(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public SignUpBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (PhoneNumberEditText) bindings[5]
                , (LinearLayout) bindings[7]
                , (Toolbar) bindings[1]
                , (ProgressLoadingButton) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[3]
                , (TextView) bindings[2]
        );
        this.phoneNumberInput.setTag(null);
        this.frameLayout = (FrameLayout) bindings[0];
        this.frameLayout.setTag(null);
        this.inputToolbar.setTag(null);
        this.submitButton.setTag(null);
        this.firstLabel.setTag(null);
        this.secondLabel.setTag(null);
        this.thirdLabel.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int id, @Nullable Object obj, int fieldId) {
        return false;
    }

    // Setter Functions for Binding Values

    @Override
    public void setLoading(boolean Loading) {
        // Stores into enabledFlag under bit 0x8, which executeBindings uses for colors,
        // third-label visibility and the toolbar title.
        this.enabledFlag = Loading;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(VariableIds.loading);
        super.requestRebind();
    }

    @Override
    public void setEnabled(boolean Enabled) {
        // Stores into loadingFlag under bit 0x2, which only the submit button's mask 0x32
        // contains.
        this.loadingFlag = Enabled;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(VariableIds.enabled);
        super.requestRebind();
    }

    @Override
    public void setHint(String Hint) {
        // Stores into titleText under bit 0x4, which drives the second label's text and
        // visibility.
        this.titleText = Hint;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(VariableIds.hint);
        super.requestRebind();
    }

    @Override
    public void setTitle(String Title) {
        // Stores into hintText under bit 0x1; it is shown in the third label and, when enabledFlag
        // is true, as the toolbar title.
        this.hintText = Title;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(VariableIds.title);
        super.requestRebind();
    }

    // Execute Bindings
    @Override
    public void executeBindings() {
        // Input bits: 0x1 hintText, 0x2 loadingFlag, 0x4 titleText, 0x8 enabledFlag, 0x10 typed
        // text, 0x20 full refresh. Higher bits are set during the pass to record which branch of
        // each condition was taken.
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String hintText = this.hintText;
        boolean loadingFlag = this.loadingFlag;
        String titleText = this.titleText;
        boolean enabledFlag = this.enabledFlag;

        // 0x32 covers a full refresh, typed text or a loadingFlag change; 0x4000 marks the branch
        // where the field's text must be checked.
        if ((dirtyFlags & 0x32L) != 0) {
            if (loadingFlag) {
                dirtyFlags |= 0x8000L;
            } else {
                dirtyFlags |= 0x4000L;
            }
        }
        int subtitleTextVisibility = 0;
        // Example: a null or empty titleText hides the second label with 8 (GONE), and any other
        // text leaves it at 0 (VISIBLE).
        if ((dirtyFlags & 0x24L) != 0) {
            boolean isTitleEmpty = TextUtils.isEmpty(titleText);
            dirtyFlags |= isTitleEmpty ? 0x80L : 0x40L;
            if (isTitleEmpty) {
                subtitleTextVisibility = 8;
            }
        }
        int hintTextVisibility = 0;
        if ((dirtyFlags & 0x29L) != 0) {
            // If enabledFlag is true, 0x200 and 0x80000 select the alternate page and input
            // colors; if it is false, 0x100 and 0x40000 select the defaults. The other bits only
            // record the branch.
            if ((dirtyFlags & 0x28L) != 0) {
                if (enabledFlag) {
                    dirtyFlags = dirtyFlags | 0x200L | 0x800L | 0x80000L;
                } else {
                    dirtyFlags = dirtyFlags | 0x100L | 0x400L | 0x40000L;
                }
            }
            if ((dirtyFlags & 0x29L) != 0) {
                dirtyFlags |= enabledFlag ? 0x2000L : 0x1000L;
            }
            if ((dirtyFlags & 0x28L) != 0) {
                // The third label hides exactly when the toolbar title takes hintText, so the hint
                // appears in one place or the other.
                hintTextVisibility = enabledFlag ? 8 : 0;
            }
        }

        // Each color resource pick is 0 unless its branch bit was set, so only the one matching
        // enabledFlag is used below.
        int inputColorResDefault = (dirtyFlags & 0x40000L) != 0 ? ResourceIdsPrimary.inputBackgroundDefault : 0;

        int pageColor = 0;
        if ((dirtyFlags & 0x200L) != 0) {
            int RColorNContext = ResourceIdsPrimary.pageBackgroundAlt;
            pageColor = DensityUtils.getColorFromInt(getRoot().getContext(), RColorNContext);
        }

        int inputColorResAlt = (dirtyFlags & 0x80000L) != 0 ? ResourceIdsPrimary.inputBackgroundAlt : 0;

        // The field is read only when loadingFlag is false; empty or null text gives false.
        boolean submitEnabled = (dirtyFlags & 0x4000L) != 0 ? !TextUtils.isEmpty(this.phoneNumberInput.getText()) : false;

        int pageColorDefault = 0;
        if ((dirtyFlags & 0x100L) != 0) {
            int RColorNContext = ResourceIdsPrimary.pageBackgroundDefault;
            pageColorDefault = DensityUtils.getColorFromInt(getRoot().getContext(), RColorNContext);
        }

        int inputColor;
        // Example: with enabledFlag false, pageColor becomes the default page color and inputColor
        // the resolved default input color. When 0x28 is not dirty both are 0 but never applied,
        // because the same mask guards the setters.
        if ((dirtyFlags & 0x28L) != 0) {
            if (!enabledFlag) {
                pageColor = pageColorDefault;
            }
            int inputColorRes = enabledFlag ? inputColorResAlt : inputColorResDefault;
            inputColor = DensityUtils.getColorFromInt(getRoot().getContext(), inputColorRes);
        } else {
            inputColor = 0;
            pageColor = 0;
        }

        // Null when enabledFlag is false, which clears the toolbar title.
        String toolbarTitle = (dirtyFlags & 0x29L) != 0 && enabledFlag ? hintText : null;

        // Trace: a true loadingFlag forces the button on. A false loadingFlag with an empty field
        // gives false, and typing a first digit fires editTextListener and makes it true on the
        // next pass.
        if ((dirtyFlags & 0x32L) != 0) {
            if (loadingFlag) {
                submitEnabled = true;
            }
        } else {
            submitEnabled = false;
        }

        if ((dirtyFlags & 0x28L) != 0) {
            BindingAdapters.setBackgroundRes(this.phoneNumberInput, inputColor);
            BindingAdapters.setBackgroundRes(this.frameLayout, pageColor);
            BindingAdapters.setBackgroundRes(this.firstLabel, inputColor);
            this.thirdLabel.setVisibility(hintTextVisibility);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // One-time setup done only on a full refresh: the editor action ties the field to the
            // submit button, and the text watcher with editTextListener is attached.
            BindingAdapters.bindEditorAction(this.phoneNumberInput, 6, this.submitButton);

            TextViewBindingAdapter.setTextWatcher(this.phoneNumberInput,
                    (TextViewBindingAdapter.BeforeTextChanged) (null),
                    (TextViewBindingAdapter.OnTextChanged) (null),
                    (TextViewBindingAdapter.AfterTextChanged) (null),
                    editTextListener);
            // Navigation stays visible unless kids mode is on and the activity found from the
            // root's context is a JTSignUpSupportActivity.
            BindingAdapters.setNavigationVisible(this.inputToolbar, !StoreChannel.isKidsMode() || !(ContextExtensionsKt.findActivity(getRoot().getContext()) instanceof JTSignUpSupportActivity));
            BindingAdapters.setViewVisible(this.submitButton, getRoot().getContext());
        }
        if ((dirtyFlags & 0x29L) != 0) {
            this.inputToolbar.setTitle(toolbarTitle);
        }

        if ((dirtyFlags & 0x32L) != 0) {
            this.submitButton.setEnabled(submitEnabled);
        }
        if ((dirtyFlags & 0x24L) != 0) {
            TextViewBindingAdapter.setText(this.secondLabel, titleText);
            this.secondLabel.setVisibility(subtitleTextVisibility);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            TextViewBindingAdapter.setText(this.thirdLabel, hintText);
        }
    }

    // Invalidate
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only 0x20 is set, and every mask contains it, so the first pass computes all values
            // and runs the one-time setup.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The enabled and loading values are unboxed, so they must be non-null Booleans; unknown
        // ids return false.
        boolean variableSet = true;
        if (VariableIds.title == variableId) {
            setTitle((String) variable);
        } else if (VariableIds.enabled == variableId) {
            setEnabled((Boolean) variable);
        } else if (VariableIds.hint == variableId) {
            setHint((String) variable);
        } else if (VariableIds.loading == variableId) {
            setLoading((Boolean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
