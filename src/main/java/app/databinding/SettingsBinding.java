/*
 * Binds a settings screen with a toolbar, a header and three option rows whose icons, titles and
 * containers are found by id. The constructor maps fifteen slots: the root in slot 0, the title
 * text in slot 1 and ids in slots 2 to 14. It passes fourteen of them to the parent in that
 * class's argument order. The only binding step passes titleText and the root view's context to
 * BindingAdapters.setViewVisible whenever the dirty bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class SettingsBinding extends SettingsBaseBinding  {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    static {
        INCLUDES = null;
        VIEW_ID_MAP = new SparseIntArray();

        // Each id picks a slot. For example, first_icon goes to slot 6, which is the first parent
        // argument, and header_text goes to slot 3, the last.
        VIEW_ID_MAP.put(ViewIds.toolbar, 2);
        VIEW_ID_MAP.put(ViewIds.header_text, 3);
        VIEW_ID_MAP.put(ViewIds.first_row, 4);
        VIEW_ID_MAP.put(ViewIds.first_title, 5);
        VIEW_ID_MAP.put(ViewIds.first_icon, 6);
        VIEW_ID_MAP.put(ViewIds.first_summary, 7);
        VIEW_ID_MAP.put(ViewIds.second_row, 8);
        VIEW_ID_MAP.put(ViewIds.second_option, 9);
        VIEW_ID_MAP.put(ViewIds.second_title, 10);
        VIEW_ID_MAP.put(ViewIds.second_icon, 11);
        VIEW_ID_MAP.put(ViewIds.third_option, 12);
        VIEW_ID_MAP.put(ViewIds.third_title, 13);
        VIEW_ID_MAP.put(ViewIds.third_icon, 14);
    }


    /**
     * Root from slot 0, kept here because the parent constructor does not take it.
     */
    public final ConstraintLayout rootLayout;

    /**
     * All bits are set until the constructor's invalidateAll leaves only 0x1.
     */
    public long dirtyFlags = -1L;

    public SettingsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, INCLUDES, VIEW_ID_MAP));
    }
    public SettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[11]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[12]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tags that the mapping step used to find the root and title views.
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Any id is reported as set, and nothing is stored.
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so change notices never trigger a rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags under one lock keeps a concurrent invalidateAll from being
        // lost. It sets the bit again and schedules another pass.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // The call runs on the first pass after construction and again after each invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.setViewVisible(this.titleText, getRoot().getContext());
        }
    }
}
