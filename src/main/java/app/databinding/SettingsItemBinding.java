/*
 * Binds a settings screen of three cards, each with a layout, icon, title and summary, under a
 * LinearLayout root. The constructor maps a 17-slot array and passes the views to the superclass.
 * executeBindings is the only part that changes a view: it shows or hides contentCard according to
 * AppPlatformKt.isSupported() whenever the 0x1 dirty bit is set. invalidateAll sets that bit and
 * schedules the pass, so each invalidation re-reads the platform check.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.res.ViewIds;
import app.util2.AppPlatformKt;

public class SettingsItemBinding extends SettingsItemBaseBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Entries start at slot 2. Slot 0 is the root, and slot 1 is absent from this table.
        sViewsWithIds.put(ViewIds.toolbar, 2);
        sViewsWithIds.put(ViewIds.firstCard, 3);
        sViewsWithIds.put(ViewIds.firstLayout, 4);
        sViewsWithIds.put(ViewIds.firstIcon, 5);
        sViewsWithIds.put(ViewIds.firstTitle, 6);
        sViewsWithIds.put(ViewIds.firstSummary, 7);
        sViewsWithIds.put(ViewIds.secondLayout, 8);
        sViewsWithIds.put(ViewIds.secondIcon, 9);
        sViewsWithIds.put(ViewIds.secondTitle, 10);
        sViewsWithIds.put(ViewIds.secondSummary, 11);
        sViewsWithIds.put(ViewIds.thirdCard, 12);
        sViewsWithIds.put(ViewIds.thirdLayout, 13);
        sViewsWithIds.put(ViewIds.thirdIcon, 14);
        sViewsWithIds.put(ViewIds.thirdTitle, 15);
        sViewsWithIds.put(ViewIds.thirdSummary, 16);
    }

    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    public SettingsItemBinding(
        @NonNull DataBindingComponent bindingComponent,
        @NonNull View root
    ) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }

    public SettingsItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The third argument is slot 1, which has no id entry here. The cards from slots 3 and 12
        // come before it.
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[3]
            , (com.google.android.material.card.MaterialCardView) bindings[12]
            , (com.google.android.material.card.MaterialCardView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[9]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        );
        // contentCard has its mapping tag cleared here, as the root does below.
        this.contentCard.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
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
        // The flags are copied and reset inside the lock, so an invalidateAll that arrives during
        // the view update sets a fresh bit for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // marks which visibility branch was taken
            dirtyFlags |= AppPlatformKt.isSupported() ? 0x4L : 0x2L;
        }
        // After invalidateAll the copy is 0x1. With isSupported() true it becomes 0x5 and
        // contentCard is VISIBLE; with false it becomes 0x3 and the card is GONE. A second call
        // with no new invalidation copies 0 and leaves the card untouched.
        if ((dirtyFlags & 0x1L) != 0) {
            this.contentCard.setVisibility(AppPlatformKt.isSupported() ? View.VISIBLE : View.GONE);
        }
    }
}
