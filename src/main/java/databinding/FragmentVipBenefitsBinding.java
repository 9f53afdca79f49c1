package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.zenrimex.cyvabex.view.loopviewpager2.CircleLoopViewPage2Indicator;

/**
 * Binding of layout fragment_vip_benefits: the views that its screen reads.
 */
public class FragmentVipBenefitsBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.topBgView, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.tlMultiVip, 3);
        sViewsWithIds.put(R.id.svBenefits, 4);
        sViewsWithIds.put(R.id.clBenefits, 5);
        sViewsWithIds.put(R.id.tvHeader, 6);
        sViewsWithIds.put(R.id.vpBenefitsBanner, 7);
        sViewsWithIds.put(R.id.pagerIndicator, 8);
        sViewsWithIds.put(R.id.vBenefitsBg, 9);
        sViewsWithIds.put(R.id.llBenefits, 10);
        sViewsWithIds.put(R.id.clNext, 11);
        sViewsWithIds.put(R.id.cvNext, 12);
        sViewsWithIds.put(R.id.tvNext, 13);
    }

    @NonNull
    public final View topBgView;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final TabLayout tlMultiVip;

    @NonNull
    public final NestedScrollView svBenefits;

    @NonNull
    public final ConstraintLayout clBenefits;

    @NonNull
    public final VectorCompatTextView tvHeader;

    @NonNull
    public final ViewPager2 vpBenefitsBanner;

    @NonNull
    public final CircleLoopViewPage2Indicator pagerIndicator;

    @NonNull
    public final View vBenefitsBg;

    @NonNull
    public final LinearLayout llBenefits;

    @NonNull
    public final ConstraintLayout clNext;

    @NonNull
    public final MaterialCardView cvNext;

    @NonNull
    public final AppCompatTextView tvNext;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentVipBenefitsBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }

    public FragmentVipBenefitsBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 0);
        this.topBgView = (View) bindings[1];
        this.toolbar = (MaterialToolbar) bindings[2];
        this.tlMultiVip = (TabLayout) bindings[3];
        this.svBenefits = (NestedScrollView) bindings[4];
        this.clBenefits = (ConstraintLayout) bindings[5];
        this.tvHeader = (VectorCompatTextView) bindings[6];
        this.vpBenefitsBanner = (ViewPager2) bindings[7];
        this.pagerIndicator = (CircleLoopViewPage2Indicator) bindings[8];
        this.vBenefitsBg = (View) bindings[9];
        this.llBenefits = (LinearLayout) bindings[10];
        this.clNext = (ConstraintLayout) bindings[11];
        this.cvNext = (MaterialCardView) bindings[12];
        this.tvNext = (AppCompatTextView) bindings[13];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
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
