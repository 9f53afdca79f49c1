/*
 * Binds an edit form with three text inputs, a toolbar and two text views. It is driven by one
 * Boolean variable, editable, and by the inputs' own text. Each text change and each setEditable
 * call sets its own bit in mDirtyFlags and requests a rebind. executeBindings then does two jobs:
 * when editable changed or everything is dirty, it recolours the inputs and root, sets the toolbar
 * title and sets the second text view's visibility; it also enables the first text view only when
 * all three inputs are non-empty. Text watchers, the IME action and the button style are installed
 * on full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import android.text.TextUtils;
import app.binding.BindingAdapters;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.res.VariableIds;
import app.util2.DensityUtils;

public class EditFormBindingImpl extends EditFormBinding2  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;

    /**
     * Sets bit 0x8 so the next pass re-checks which inputs hold text.
     */
    public InverseBindingListener firstTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            synchronized (EditFormBindingImpl.this) {
                mDirtyFlags |= 0x8L;
            }
            requestRebind();
        }
    };
    public InverseBindingListener secondTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            synchronized (EditFormBindingImpl.this) {
                mDirtyFlags |= 0x2L;
            }
            requestRebind();
        }
    };
    public InverseBindingListener thirdTextListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            synchronized (EditFormBindingImpl.this) {
                mDirtyFlags |= 0x4L;
            }
            requestRebind();
        }
    };
    /**
     * Bit meanings: 0x1 editable, 0x2 second text, 0x4 third text, 0x8 first text, 0x10
     * everything. Higher bits are set only on the local copy inside executeBindings, where they
     * pick branches.
     */
    public long mDirtyFlags = -1L;
    @NonNull
    public final FrameLayout rootLayout;

    public EditFormBindingImpl(
            @Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public EditFormBindingImpl(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
                , (EditText) bindings[3]
                , (EditText) bindings[4]
                , (EditText) bindings[5]
                , (Toolbar) bindings[1]
                , (TextView) bindings[6]
                , (TextView) bindings[2]
        );
        this.firstEditText.setTag(null);
        this.secondEditText.setTag(null);
        this.thirdEditText.setTag(null);
        // This class holds the root FrameLayout itself, and executeBindings gives it the
        // background colour.
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar.setTag(null);
        this.firstTextView.setTag(null);
        this.secondTextView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Only 0x10 is set, but that bit falls in both masks 0x11 and 0x1e, so a full
                // invalidation runs every branch of executeBindings.
                mDirtyFlags = 0x10L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Any other variable id leaves state untouched and returns false.
        if (VariableIds.editable == variableId) {
            setEditable((Boolean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setEditable(boolean editable) {
        this.mEditable = editable;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Observers of the editable property are notified before the rebind is requested.
        notifyPropertyChanged(VariableIds.editable);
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
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        final boolean editable = this.mEditable;

        boolean firstTextNotEmpty;
        // The first input's text is read only when some text changed or on full invalidation. The
        // result picks local bit 0x400 (non-empty) or 0x200 (empty).
        if ((dirtyFlags & 0x1eL) != 0) {
            firstTextNotEmpty = !TextUtils.isEmpty(firstEditText.getText());
            if (firstTextNotEmpty) {
                dirtyFlags |= 0x400L;
            } else {
                dirtyFlags |= 0x200L;
            }
        } else {
            firstTextNotEmpty = false;
        }

        int secondTextViewVisibility;
        String toolbarTitle;
        if ((dirtyFlags & 0x11L) != 0) {
            if (editable) {
                // These local bits choose which colour attributes to resolve: 0x100 and 0x10000
                // for the editable root and input colours, 0x80 and 0x8000 for the default ones.
                dirtyFlags = dirtyFlags | 0x100L | 0x1000L | 0x4000L | 0x10000L;
            } else {
                dirtyFlags = dirtyFlags | 0x80L | 0x800L | 0x2000L | 0x8000L;
            }
            // When editable, the second text view is hidden and the toolbar gets a title. When not
            // editable, the view is shown and the title is cleared to null.
            secondTextViewVisibility = editable ? View.GONE : View.VISIBLE;
            toolbarTitle = editable ? this.toolbar.getResources().getString(StringIds.editFormTitle) : null;
        } else {
            toolbarTitle = null;
            secondTextViewVisibility = 0;
        }

        int inputColorAttrDefault = (dirtyFlags & 0x8000L) != 0 ? ResourceIdsPrimary.inputColorDefault : 0;
        boolean secondTextNotEmpty;
        // The second input is read only when the first was non-empty, so an empty first input
        // skips this read entirely.
        if ((dirtyFlags & 0x400L) != 0) {
            secondTextNotEmpty = !TextUtils.isEmpty(secondEditText.getText());
        } else {
            secondTextNotEmpty = false;
        }
        int rootColor;
        if ((dirtyFlags & 0x100L) != 0) {
            int rootColorAttrEditable = ResourceIdsPrimary.backgroundColorEditable;
            rootColor = DensityUtils.resolveColor(getRoot().getContext(), rootColorAttrEditable);
        } else {
            rootColor = 0;
        }
        int inputColorAttrEditable = (dirtyFlags & 0x10000L) != 0 ? ResourceIdsPrimary.inputColorEditable : 0;
        int rootColorDefault;
        if ((dirtyFlags & 0x80L) != 0) {
            int rootColorAttrDefault = ResourceIdsPrimary.backgroundColorDefault;
            rootColorDefault = DensityUtils.resolveColor(getRoot().getContext(), rootColorAttrDefault);
        } else {
            rootColorDefault = 0;
        }
        int inputColor;
        // When editable is false, the default root colour replaces the editable one. For example,
        // editable true resolves backgroundColorEditable and inputColorEditable, while false
        // resolves backgroundColorDefault and inputColorDefault.
        if ((dirtyFlags & 0x11L) != 0) {
            if (!editable) {
                rootColor = rootColorDefault;
            }
            int inputColorAttr = editable ? inputColorAttrEditable : inputColorAttrDefault;
            inputColor = DensityUtils.resolveColor(getRoot().getContext(), inputColorAttr);
        } else {
            // Neither colour needs updating, so both stay 0 and are not applied below.
            inputColor = 0;
            rootColor = 0;
        }

        // The submit view is enabled only when all three inputs hold text.
        if ((dirtyFlags & 0x1eL) != 0) {
            // An empty first input forces the second result to false. Local bit 0x40 then gates
            // reading the third input, so texts "a", "", "c" yield false without the third input
            // being read.
            if (!firstTextNotEmpty) {
                secondTextNotEmpty = false;
            }
            if (secondTextNotEmpty) {
                dirtyFlags |= 0x40L;
            } else {
                dirtyFlags |= 0x20L;
            }
        } else {
            secondTextNotEmpty = false;
        }
        boolean allTextsNotEmpty = (dirtyFlags & 0x40L) != 0 ? !TextUtils.isEmpty(thirdEditText.getText()) : false;
        // Without a text-related bit this result is not used below.
        if ((dirtyFlags & 0x1eL) == 0 || !secondTextNotEmpty) {
            allTextsNotEmpty = false;
        }

        if ((dirtyFlags & 0x11L) != 0) {
            BindingAdapters.applyColor(this.firstEditText, inputColor);
            BindingAdapters.applyColor(this.secondEditText, inputColor);
            BindingAdapters.applyColor(this.thirdEditText, inputColor);
            BindingAdapters.applyColor(this.rootLayout, rootColor);
            this.toolbar.setTitle(toolbarTitle);
            this.secondTextView.setVisibility(secondTextViewVisibility);
        }
        // These are installed only when bit 0x10 is set, so ordinary text or editable changes do
        // not register them again.
        if ((dirtyFlags & 0x10L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.firstEditText, null, null, null, firstTextListener);
            TextViewBindingAdapter.setTextWatcher(this.secondEditText, null, null, null, secondTextListener);
            // Connects the third input's IME action to the first text view through
            // BindingAdapters.
            BindingAdapters.bindImeAction(this.thirdEditText, 4, this.firstTextView);
            TextViewBindingAdapter.setTextWatcher(this.thirdEditText, null, null, null, thirdTextListener);
            BindingAdapters.applyButtonStyle(this.firstTextView, getRoot().getContext());
        }
        if ((dirtyFlags & 0x1eL) != 0) {
            // Runs after any text change, so typing in any input updates whether the first text
            // view is enabled.
            this.firstTextView.setEnabled(allTextsNotEmpty);
        }
    }
}
