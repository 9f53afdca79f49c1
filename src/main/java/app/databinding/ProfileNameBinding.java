/*
 * Binds a title-bar layout whose title text shows the email returned by the profile manager
 * singleton. The constructor maps four slots: the root and title come from tagged views, and the
 * toolbar and detail text come from VIEW_ID_MAP. On each pass with the dirty bit set,
 * executeBindings reads the email and writes it to titleView. Nothing observes the profile, so a
 * changed email only appears after invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.res.ViewIds;

import com.zenrimex.cyvabex.profile.JTProfileManager;

public class ProfileNameBinding extends TitleBarBinding  {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    public static final SparseIntArray VIEW_ID_MAP;
    static {
        INCLUDES = null;
        VIEW_ID_MAP = new SparseIntArray();

        // The toolbar id maps to slot 2 and the detail text to slot 3. Slots 0 and 1 come from
        // tagged views.
        VIEW_ID_MAP.put(ViewIds.toolbar, 2);
        VIEW_ID_MAP.put(ViewIds.detail_text, 3);
    }


    /**
     * Root layout from slot 0, kept here because the parent constructor does not take it.
     */
    public final ConstraintLayout rootLayout;

    public long dirtyFlags = -1L;

    public ProfileNameBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, INCLUDES, VIEW_ID_MAP));
    }
    public ProfileNameBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Parent arguments are positional: toolbar from slot 2, title from slot 1 and detail text
        // from slot 3.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Clears the tags that the mapping step used to find the root and title.
        this.titleView.setTag(null);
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
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // Stays null when the dirty bit is clear, but the text is not set in that case, so this
        // null is never written.
        java.lang.String dataProfileUeEmail = null;

        if ((dirtyFlags & 0x1L) != 0) {
                    // read data
                    dataProfileUeEmail = JTProfileManager.getInstance().getUeEmail();
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The email is passed as read, including when it is null.
            TextViewBindingAdapter.setText(this.titleView, dataProfileUeEmail);
        }
    }
}
