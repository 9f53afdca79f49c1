/*
 * Binds a screen of three cards, each paired with a summary text, below a toolbar. No layout
 * variables feed these views, so callers fill them directly. The tree walk fills an eight-slot
 * array by id, with the root at 0 and the card and summary pairs at slots 2–3, 4–5 and 6–7. The
 * second constructor casts these into fields before attaching to the root and scheduling a first,
 * flag-clearing rebind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_support_membership: the views that its screen reads.
 */
public class FragmentSupportMembershipBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.vPremium, 2);
        sViewsWithIds.put(R.id.tvSummaryPremium, 3);
        sViewsWithIds.put(R.id.vPremiumFamily, 4);
        sViewsWithIds.put(R.id.tvSummaryFamily, 5);
        sViewsWithIds.put(R.id.vPremiumEducation, 6);
        // The id map and the casts in the constructor must agree. The eight slots are this map's
        // seven entries plus the root at 0.
        sViewsWithIds.put(R.id.tvSummaryEducation, 7);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final MaterialCardView vPremium;

    @NonNull
    public final AppCompatTextView tvSummaryPremium;

    @NonNull
    public final MaterialCardView vPremiumFamily;

    @NonNull
    public final AppCompatTextView tvSummaryFamily;

    @NonNull
    public final MaterialCardView vPremiumEducation;

    @NonNull
    public final AppCompatTextView tvSummaryEducation;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportMembershipBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public FragmentSupportMembershipBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.vPremium = (MaterialCardView) bindings[2];
        this.tvSummaryPremium = (AppCompatTextView) bindings[3];
        this.vPremiumFamily = (MaterialCardView) bindings[4];
        this.tvSummaryFamily = (AppCompatTextView) bindings[5];
        this.vPremiumEducation = (MaterialCardView) bindings[6];
        this.tvSummaryEducation = (AppCompatTextView) bindings[7];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Overwrites the -1 start value with bit 0x1, which hasPendingBindings reports until
            // the next pass.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables are declared, so every id returns false and nothing is stored.
        return false;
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
            // The pass only empties the flags; the views keep whatever callers set on them.
            mDirtyFlags = 0;
        }
    }
}
