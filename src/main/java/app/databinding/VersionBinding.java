/*
 * Fills the version screen's two text views with the version name and the version with build, both
 * read from static helpers through the root view's Context. The root is mapped into seven slots:
 * ids place the logo, label, description and link views in slots 3 to 6, and the two version texts
 * sit in slots 1 and 2. The single dirty bit 0x1 is set by invalidateAll and by the initial -1,
 * and executeBindings clears the flags and writes both texts only when that bit was set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.res.ViewIds;

import com.zenrimex.cyvabex.settings.VersionActivity;

/**
 * 版本信息页的绑定数据
 * 绑定版本名称和版本号文本
 */
public class VersionBinding extends VersionBindingBase {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.logoImage, 3);
        sViewsWithIds.put(ViewIds.labelText, 4);
        sViewsWithIds.put(ViewIds.descText, 5);
        sViewsWithIds.put(ViewIds.linkText, 6);
    }

    /**
     * Only bit 0x1 is ever tested; -1 also has that bit set.
     */
    public long mDirtyFlags = -1L;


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
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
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
        synchronized (this) {
            // Snapshot and reset happen under one lock, so a concurrent invalidateAll is either
            // seen in this pass or left for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            TextViewBindingAdapter.setText(this.versionNameText, VersionActivity.VersionPreferenceFragment.getVersionName(getRoot().getContext()));
            TextViewBindingAdapter.setText(this.versionCodeText, VersionActivity.VersionPreferenceFragment.getVersionWithBuild(getRoot().getContext()));
        }
    }

public VersionBinding(DataBindingComponent bindingComponent, View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));}
    public VersionBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots are passed in the superclass's parameter order, not the order of the id map: slot
        // 4, the label, comes last.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            );
        // Clears the tags on the views from slots 0 to 2 once mapping has used them.
        this.rootLayout.setTag(null);
        this.versionNameText.setTag(null);
        this.versionCodeText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

}
