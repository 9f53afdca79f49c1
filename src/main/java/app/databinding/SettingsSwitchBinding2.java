/*
 * Binds the notification settings screen. mapBindings fills 7 slots: slot 0 is the root, slot 1
 * the toolbar and slots 2 to 6 come from sViewsWithIds. The constructor calls invalidateAll, which
 * sets bit 0x1 and requests a rebind. executeBindings then takes and clears the flags and, only if
 * bit 0x1 was set, sets the toolbar title from the notification_settings string.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.StringIds;
import app.res.ViewIds;

public class SettingsSwitchBinding2 extends SettingsSwitchBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Slots 0 and 1, the root and the toolbar, are not listed; ids map to slots 2 to 6.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.show_notification_layout, 2);
        sViewsWithIds.put(ViewIds.show_notification_title_tv, 3);
        sViewsWithIds.put(ViewIds.show_notification_desc_tv, 4);
        sViewsWithIds.put(ViewIds.show_notification_sw, 5);
        sViewsWithIds.put(ViewIds.skip_am_desc_tv, 6);
    }

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public SettingsSwitchBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    public SettingsSwitchBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in SettingsSwitchBinding's parameter order: slot 2 (layout), slot 5 (switch),
        // slot 1 (toolbar), then slots 3, 4 and 6 (the three text views).
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.appcompat.widget.SwitchCompat) bindings[5]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the markers mapBindings used on the root and the toolbar before setRootTag ties
        // the root to this binding.
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones starting value with exactly 0x1, the bit that drives the
                // title update.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Nonzero flags mean the title has not been applied since the last invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing for any id and always reports success.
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
            // Snapshot and reset under the same lock that invalidateAll uses, so an invalidate
            // during the pass is kept for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Reads the string through the toolbar's resources, so the title follows that view's
            // configuration.
            this.toolbar.setTitle(this.toolbar.getResources().getString(StringIds.notification_settings));
        }
    }
    // Dirty Flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
