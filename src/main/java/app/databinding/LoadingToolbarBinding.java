/*
 * Binds a detail screen of eighteen view slots under a LinearLayout root and passes seventeen of
 * those views by position to DetailBinding. Slots 4 to 17 come from id lookups, and slots 0 to 3
 * come from view tags. On each invalidation, executeBindings resolves the secondary text color
 * once. It then fades in iconEnd and draws round buttons in that color on actionButton and
 * textSeven.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.res.ResourceIdsSecondary;
import app.res.ViewIds;

public class LoadingToolbarBinding extends DetailBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds;
    static {
        // Fourteen ids fill slots 4 to 17. Slots 0 to 3 are absent here, so those views must carry
        // binding tags in the layout.
        viewIds = new SparseIntArray();
        viewIds.put(ViewIds.toolbar, 4);
        viewIds.put(ViewIds.detailImage, 5);
        viewIds.put(ViewIds.secondGroup, 6);
        viewIds.put(ViewIds.detailCompatText, 7);
        viewIds.put(ViewIds.detailText, 8);
        viewIds.put(ViewIds.progressWheel, 9);
        viewIds.put(ViewIds.firstGroup, 10);
        viewIds.put(ViewIds.hintText, 11);
        viewIds.put(ViewIds.linearContainer, 12);
        viewIds.put(ViewIds.primaryVectorText, 13);
        viewIds.put(ViewIds.secondaryVectorText, 14);
        viewIds.put(ViewIds.firstRowText, 15);
        viewIds.put(ViewIds.secondRowText, 16);
        viewIds.put(ViewIds.thirdRowText, 17);
    }
    @NonNull
    public final LinearLayout mboundView0;

    public LoadingToolbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the slot count, covering indices 0 through 17 as read in the constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includedLayouts, viewIds));
    }
    public LoadingToolbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order of these casts must match DetailBinding's constructor parameters exactly, or
        // views end up in the wrong fields. If a slot's view is not of the cast type, building the
        // binding throws ClassCastException.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.Group) bindings[10]
            , (androidx.constraintlayout.widget.Group) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (android.widget.LinearLayout) bindings[12]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[3]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[4]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[14]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[13]
            );
        // The views whose tags are cleared here are the same three that get binding work in
        // executeBindings.
        this.iconEnd.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.actionButton.setTag(null);
        this.textSeven.setTag(null);
        setRootTag(root);
        // Field initializers have already run, so this replaces the all-ones flags with 0x1 and
        // schedules the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Stays 0 unless bit 0x1 is set. The block that uses it has the same condition, so the
        // default never reaches drawRoundButton.
        int jtableTextSecondary = 0;
        if ((dirtyFlags & 0x1L) != 0) {

                // The color resource is resolved to an ARGB int against the root view's context.
                jtableTextSecondary = androidx.core.content.ContextCompat.getColor(getRoot().getContext(), ResourceIdsSecondary.textSecondary);
        }
        // For example, after invalidateAll the flags are 0x1, so the color is read and all three
        // adapters run. A later pass with no new invalidation sees 0 and leaves the views as they
        // are.
        if ((dirtyFlags & 0x1L) != 0) {

            app.binding.BindingAdapters.fadeInView(this.iconEnd, getRoot().getContext());
            app.binding.BindingAdapters.drawRoundButton(this.actionButton, jtableTextSecondary);
            app.binding.BindingAdapters.drawRoundButton(this.textSeven, jtableTextSecondary);
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
