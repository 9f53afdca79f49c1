/*
 * Binds a settings list screen with a toolbar, two cards and a submit button, and its only work at
 * runtime is preparing the submit button. The constructor maps twelve slots from the root, keeps
 * slot 0 as the root LinearLayout, clears the tags on that layout and on the button, and calls
 * invalidateAll. invalidateAll sets bit 0x1, which makes the next executeBindings run the button
 * setup with the root view's context.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;

/**
 * 卡片列表页的绑定数据
 * 包含提交按钮、卡片和工具栏
 */
public class SettingsListBinding extends CardListBinding2  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 2 to 11 are located by view id; slots 0 and 1, the root layout and the submit
        // button, are found by binding tag.
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.primaryCard, 3);
        sViewsWithIds.put(ViewIds.headlineText, 4);
        sViewsWithIds.put(ViewIds.summaryText, 5);
        sViewsWithIds.put(ViewIds.captionText, 6);
        sViewsWithIds.put(ViewIds.valueText, 7);
        sViewsWithIds.put(ViewIds.primaryLayout, 8);
        sViewsWithIds.put(ViewIds.footerText, 9);
        sViewsWithIds.put(ViewIds.secondaryCard, 10);
        sViewsWithIds.put(ViewIds.secondaryLayout, 11);
    }

    @NonNull
    public final android.widget.LinearLayout mboundView0;
    /**
     * Nonzero from the start, so hasPendingBindings is true until the first executeBindings clears
     * it.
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
        // The flags are copied and zeroed under the lock, and a later invalidateAll sets 0x1 again
        // and repeats the setup.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.setupLoadingButton(this.submitButton, getRoot().getContext());
        }
    }

public SettingsListBinding(DataBindingComponent bindingComponent, View root) {
            // Twelve is the highest slot index, 11, plus one.
            this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));}
    public SettingsListBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast pairs a slot with the superclass parameter in that position. For example, slot
        // 3 (primaryCard) and slot 10 (secondaryCard) are both MaterialCardView, so their order
        // here decides which field gets which card.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[8]
            , (LinearLayout) bindings[11]
            , (MaterialCardView) bindings[3]
            , (MaterialCardView) bindings[10]
            , (ProgressLoadingButton) bindings[1]
            , (MaterialToolbar) bindings[2]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[6]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[5]
            , (AppCompatTextView) bindings[4]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.submitButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
