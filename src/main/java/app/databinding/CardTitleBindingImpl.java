/*
 * Binds a title layout whose text view shows the title variable. setTitle, or setVariable with
 * BR.title, stores the string, sets dirty bit 0x1 and requests a rebind; executeBindings then
 * copies the stored title into titleText. The icon and subtitle are only found by id and passed to
 * the superclass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvabex.BR;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout not_found_empty_layout, the concrete CardTitleBinding.
 */
public class CardTitleBindingImpl extends CardTitleBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 1);
        sViewsWithIds.put(R.id.titleText, 2);
        // Slots 1 to 3 follow the root in slot 0, giving the count of 4 passed to mapBindings.
        sViewsWithIds.put(R.id.subtitle, 3);
    }

    /**
     * One bit per variable, and 0x2L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public CardTitleBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    public CardTitleBindingImpl(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (AppCompatImageView) bindings[1]
            , (TextView) bindings[2]
            , (TextView) bindings[3]);
        this.container.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x2 lies outside the title's bit, yet the 0x3 mask in executeBindings catches
            // it, so a full rebind also rewrites the title.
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
        // Any id other than BR.title is refused with false and leaves the binding unchanged.
        if (BR.title == variableId) {
            // A value that is not a String throws ClassCastException here.
            setTitle((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setTitle(@Nullable String title) {
        // The field is written before the lock is taken; executeBindings reads it after releasing
        // its own lock, so it shows whatever value is current at that moment.
        this.mTitle = title;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that the title property changed, then schedules the
        // rebind that shows it.
        notifyPropertyChanged(BR.title);
        super.requestRebind();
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
        String title = this.mTitle;
        // Example: after setTitle alone the flags are 0x1 and 0x1 & 0x3 = 0x1, so the text is set;
        // after invalidateAll, 0x2 & 0x3 = 0x2 also sets it; with flags 0 the view is left alone.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }
}
