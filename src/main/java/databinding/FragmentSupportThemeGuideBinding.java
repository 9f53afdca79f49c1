/*
 * Holds eight views of an inflated layout: a toolbar, a frame, three spaces, two lists and a text
 * button. The library's tree walk places each view in the slot that the static id table gives it,
 * and the second constructor casts those slots to typed fields by the same indexes. Nothing is
 * bound from expressions, so after construction the class just tracks whether a rebind is pending.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;

/**
 * Binding of layout fragment_support_theme_guide: the views that its screen reads.
 */
public class FragmentSupportThemeGuideBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Ids map to slots 1 to 8; slot 0 is kept for the root.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.frame, 2);
        sViewsWithIds.put(R.id.guidePreviewTop, 3);
        sViewsWithIds.put(R.id.rvTheme, 4);
        sViewsWithIds.put(R.id.guidePreviewBottom, 5);
        sViewsWithIds.put(R.id.guideTab, 6);
        sViewsWithIds.put(R.id.rvTab, 7);
        sViewsWithIds.put(R.id.btnGo, 8);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final FrameLayout frame;

    @NonNull
    public final Space guidePreviewTop;

    @NonNull
    public final RecyclerView rvTheme;

    @NonNull
    public final Space guidePreviewBottom;

    @NonNull
    public final Space guideTab;

    @NonNull
    public final RecyclerView rvTab;

    @NonNull
    public final AppCompatTextView btnGo;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentSupportThemeGuideBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // Nine slots: the root plus the eight ids above; the count must stay one more than the
        // highest slot put in the table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    public FragmentSupportThemeGuideBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.frame = (FrameLayout) bindings[2];
        // Three fields hold Space views; a view of another type under one of these ids would throw
        // ClassCastException here.
        this.guidePreviewTop = (Space) bindings[3];
        this.rvTheme = (RecyclerView) bindings[4];
        this.guidePreviewBottom = (Space) bindings[5];
        this.guideTab = (Space) bindings[6];
        this.rvTab = (RecyclerView) bindings[7];
        this.btnGo = (AppCompatTextView) bindings[8];
        ((View) bindings[0]).setTag(null);
        // Marks the root with this binding so the library can retrieve it from the view.
        setRootTag(root);
        // mDirtyFlags held -1L until this call; afterwards it holds 0x1L and a rebind has been
        // requested.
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
        // Any non-zero value counts as pending, including the initial -1L.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
            mDirtyFlags = 0;
        }
    }
}
