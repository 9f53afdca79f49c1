/*
 * Binds a form with three text inputs and a submit button, and keeps the button's enabled state
 * tied to the inputs' contents. Each input's inverse listener sets its own dirty bit and requests
 * a rebind. executeBindings takes a snapshot of the bits and clears them under the object lock.
 * The full-invalidate bit 0x8, set by invalidateAll from the constructor, drives a one-time setup
 * of lengths, watchers, backgrounds, title, hint and option visibility. Any bit in 0xf recomputes
 * the button state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;

import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.binding.BindingAdapters;
import app.config.AppConstants;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.res.ViewIds;
import android.text.TextUtils;
import app.util2.StoreChannel;
import app.util2.ThemeUtils;

public class EditFormBinding3 extends EditFormBindingBase {

    public static final IncludedLayouts includedLayouts;
    /**
     * Puts four view ids at fixed slots 12 to 15 of the 16-entry array that mapBindings fills; the
     * constructor casts these slots into the base-class fields.
     */
    public static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(ViewIds.inputLayout, 12);
        viewsWithIds.put(ViewIds.optionsLayout, 13);
        viewsWithIds.put(ViewIds.tipText, 14);
        viewsWithIds.put(ViewIds.loadingButton, 15);
    }
    // views
    public final FrameLayout rootLayout;

    // Inverse Binding Event Handlers
    public InverseBindingListener firstTextListener = new InverseBindingListener() {
        // Called by the watcher on one input; sets bit 0x1 under the object lock so it cannot race
        // the snapshot in executeBindings, then schedules a rebind.
        @Override
        public void onChange() {
            synchronized (EditFormBinding3.this) {
                dirtyFlags |= 0x1L;
            }
            requestRebind();
        }
    };
    public InverseBindingListener secondTextListener = new InverseBindingListener() {
        // Sets bit 0x4; any bit inside 0xf makes executeBindings re-read all three inputs, not
        // only the one that changed.
        @Override
        public void onChange() {
            synchronized (EditFormBinding3.this) {
                dirtyFlags |= 0x4L;
            }
            requestRebind();
        }
    };
    public InverseBindingListener thirdTextListener = new InverseBindingListener() {
        // Sets bit 0x2, so the bit order differs from the listener order; later steps only test
        // whether some bit in 0xf is set.
        @Override
        public void onChange() {
            synchronized (EditFormBinding3.this) {
                dirtyFlags |= 0x2L;
            }
            requestRebind();
        }
    };

    /**
     * mapBindings walks the inflated root into a 16-slot array, which the second constructor then
     * unpacks.
     */
    public EditFormBinding3(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includedLayouts, viewsWithIds));
    }
    /**
     * Casts each slot to its view type for the base constructor; a view of another type at a slot
     * fails here with ClassCastException.
     */
    public EditFormBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.EditText) bindings[10]
            , (android.widget.EditText) bindings[2]
            , (android.widget.EditText) bindings[4]
            , (android.widget.LinearLayout) bindings[13]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[15]
            , (com.google.android.material.textfield.TextInputLayout) bindings[9]
            , (com.google.android.material.textfield.TextInputLayout) bindings[12]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (androidx.appcompat.widget.Toolbar) bindings[1]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[5]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[7]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[8]
            , (android.widget.TextView) bindings[14]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[6]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[11]
            );
        // Clears the tag on each bound view once mapping is done.
        this.firstInput.setTag(null);
        this.secondInput.setTag(null);
        this.thirdInput.setTag(null);
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.firstInputLayout.setTag(null);
        this.thirdInputLayout.setTag(null);
        this.toolbar.setTag(null);
        this.hintText.setTag(null);
        this.secondOption.setTag(null);
        this.thirdOption.setTag(null);
        this.firstOption.setTag(null);
        this.submitButton.setTag(null);
        // Tags the root with this binding, then invalidateAll schedules the first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all pending bits with 0x8 rather than adding to them; that one bit
                // selects the setup block and also lies inside 0xf, so the button state is
                // recomputed as well.
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit waits for executeBindings; the read happens under the same lock the
        // listeners write under.
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        // Returns true for any id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false, so only the inverse listeners and invalidateAll cause rebinds.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        // Copies and zeroes the flags in one locked step, so a listener that fires during a pass
        // sets a new bit and triggers another rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        long initialFlags = dirtyFlags & 0x8L;
        int rootBackground;
        int inputBackground;
        // Theme backgrounds are resolved only on a full bind; otherwise both stay 0 and are never
        // applied, because the setup block below is skipped.
        if (initialFlags != 0) {
            int rootBackgroundAttr = ResourceIdsPrimary.pageBackground;
            int inputBackgroundAttr = ResourceIdsPrimary.fieldBackground;
            if (initialFlags != 0) {
                dirtyFlags |= StoreChannel.isSupported() ? 0x200L : 0x100L;
            }
            rootBackground = ThemeUtils.resolveAttribute(getRoot().getContext(), rootBackgroundAttr);
            inputBackground = ThemeUtils.resolveAttribute(getRoot().getContext(), inputBackgroundAttr);
        } else {
            rootBackground = 0;
            inputBackground = 0;
        }
        // the submit button is enabled only when all three inputs hold text
        long textFlags = dirtyFlags & 0xfL;
        boolean secondFilled;
        if (textFlags != 0) {
            // The second input is read first; bit 0x80 then decides whether the third is read at
            // all.
            secondFilled = !TextUtils.isEmpty(this.secondInput.getText());
            if (textFlags != 0) {
                if (secondFilled) {
                    dirtyFlags |= 0x80L;
                } else {
                    dirtyFlags |= 0x40L;
                }
            }
        } else {
            secondFilled = false;
        }
        boolean thirdFilled;
        if ((dirtyFlags & 0x80L) != 0) {
            thirdFilled = !TextUtils.isEmpty(this.thirdInput.getText());
        } else {
            thirdFilled = false;
        }
        long filledFlags = dirtyFlags & 0xfL;
        if (filledFlags != 0) {
            // An empty second input forces thirdFilled to false, and bit 0x20 then decides whether
            // the first input is read.
            if (!secondFilled) {
                thirdFilled = false;
            }
            if (filledFlags != 0) {
                if (thirdFilled) {
                    dirtyFlags |= 0x20L;
                } else {
                    dirtyFlags |= 0x10L;
                }
            }
        } else {
            thirdFilled = false;
        }
        // Example: first holds "a", second "b", third is empty. 0x80 is set, thirdFilled is false,
        // 0x10 is set instead of 0x20, so the first input is never read and allFilled is false.
        boolean allFilled = (dirtyFlags & 0x20L) != 0 ? !TextUtils.isEmpty(this.firstInput.getText()) : false;
        long enabledFlags = 0xfL & dirtyFlags;
        // Also false when no text bit is pending, but in that case the button is left as it is
        // below.
        if (enabledFlags == 0 || !thirdFilled) {
            allFilled = false;
        }
        // Runs once per invalidateAll: limits each input to 16 characters and attaches the inverse
        // listeners as text watchers, which is what drives later rebinds.
        if ((dirtyFlags & 0x8L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.firstInput, 16);
            BindingAdapters.bindEditorAction(this.firstInput, 6, this.submitButton);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.firstInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, firstTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.secondInput, 16);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.secondInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, secondTextListener);
            androidx.databinding.adapters.TextViewBindingAdapter.setMaxLength(this.thirdInput, 16);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.thirdInput, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, thirdTextListener);
            // Applies the backgrounds resolved above; the first and third input layouts share one
            // value.
            BindingAdapters.setBackgroundRes(this.rootLayout, rootBackground);
            BindingAdapters.setBackgroundRes(this.firstInputLayout, inputBackground);
            BindingAdapters.setBackgroundRes(this.thirdInputLayout, inputBackground);
            Toolbar toolbar = this.toolbar;
            // The title and the hint come from string resources, and the hint formats
            // MAX_INPUT_LENGTH into its text.
            toolbar.setTitle(toolbar.getResources().getString(StringIds.formTitle));
            VectorCompatTextView hintText = this.hintText;
            androidx.databinding.adapters.TextViewBindingAdapter.setText(hintText, hintText.getResources().getString(StringIds.maxLengthHint, Integer.valueOf(AppConstants.MAX_INPUT_LENGTH)));
            // The three options are shown or hidden together, depending on
            // StoreChannel.isSupported().
            this.secondOption.setVisibility(StoreChannel.isSupported() ? View.VISIBLE : View.GONE);
            this.thirdOption.setVisibility(StoreChannel.isSupported() ? View.VISIBLE : View.GONE);
            this.firstOption.setVisibility(StoreChannel.isSupported() ? View.VISIBLE : View.GONE);
            BindingAdapters.setViewVisible(this.submitButton, getRoot().getContext());
        }
        // The enabled state is written only when an input changed or a full bind ran.
        if (enabledFlags != 0) {
            this.submitButton.setEnabled(allFilled);
        }
    }

    // dirty flag
    public long dirtyFlags = 0xffffffffffffffffL;
}
