/*
 * Binds an email-entry screen whose title text comes from the titleText variable, while config is
 * only stored. Each setter records its value, sets its dirty bit under the lock, notifies
 * observers and requests a rebind. executeBindings later swaps the flags to zero and pushes the
 * title into tvTitle only when its bit or the full-rebind bit is set. tvTitle has no id entry, so
 * the tree walk finds it by its binding tag, which the constructor then clears.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.base.FragmentConfig;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * Binding of layout fragment_support_input_email: the views that its screen reads.
 */
public class FragmentSupportInputEmailBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        // Slot 2 is skipped here because tvTitle is located through its binding tag rather than an
        // id.
        sViewsWithIds.put(R.id.tvSubTitle, 3);
        sViewsWithIds.put(R.id.editField, 4);
        sViewsWithIds.put(R.id.tvValidEmail, 5);
        sViewsWithIds.put(R.id.tvContinue, 6);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AppCompatTextView tvTitle;

    @NonNull
    public final AppCompatTextView tvSubTitle;

    @NonNull
    public final AppCompatEditText editField;

    @NonNull
    public final AppCompatTextView tvValidEmail;

    @NonNull
    public final ProgressLoadingButton tvContinue;

    @Nullable
    protected FragmentConfig mConfig;

    @Nullable
    protected String mTitleText;

    /**
     * One bit per variable, and 0x4L for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportInputEmailBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 7 slots: the root, the five id-mapped views and the tag-found tvTitle.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public FragmentSupportInputEmailBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.tvTitle = (AppCompatTextView) bindings[2];
        this.tvSubTitle = (AppCompatTextView) bindings[3];
        this.editField = (AppCompatEditText) bindings[4];
        this.tvValidEmail = (AppCompatTextView) bindings[5];
        this.tvContinue = (ProgressLoadingButton) bindings[6];
        ((View) bindings[0]).setTag(null);
        // Clears the tag that let the tree walk find the title view, as is done for the root.
        this.tvTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0x4 sits above the config bit 0x1 and the titleText bit 0x2, so a full rebind is
            // distinguishable from any single setter.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true only for the config and titleText ids. A value of the wrong type for a
        // matched id fails the cast with ClassCastException.
        boolean variableSet = true;
        if (BR.config == variableId) {
            setConfig((FragmentConfig) variable);
        }
        else if (BR.titleText == variableId) {
            setTitleText((String) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setConfig(@Nullable FragmentConfig config) {
        this.mConfig = config;
        synchronized(this) {
            // Setting config marks only bit 0x1, which the 0x6 mask in executeBindings ignores, so
            // a config change alone updates no view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.config);
        super.requestRebind();
    }

    @Nullable
    public FragmentConfig getConfig() {
        return mConfig;
    }

    public void setTitleText(@Nullable String titleText) {
        this.mTitleText = titleText;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.titleText);
        super.requestRebind();
    }

    @Nullable
    public String getTitleText() {
        return mTitleText;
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
        FragmentConfig config = this.mConfig;
        String titleText = this.mTitleText;
        // Mask 0x6 covers the titleText bit 0x2 and the full-rebind bit 0x4. For example, after
        // setTitleText, 0x2 & 0x6 = 0x2, so the text is set; after setConfig alone, 0x1 & 0x6 = 0,
        // so nothing is touched. The adapter also leaves tvTitle alone when its text already
        // matches.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, titleText);
        }
    }
}
