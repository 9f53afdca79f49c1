/*
 * Binds a profile header of fifteen view slots under a ConstraintLayout root and passes fourteen
 * of those views by position to BaseProfileBinding. Slots 2 to 14 come from id lookups. Slots 0
 * and 1 come from view tags: the root and the only RecyclerView cast. The only binding work is a
 * call to BindingAdapters.disableItemAnimator on that RecyclerView, done each time the single
 * dirty bit is set.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.res.ViewIds;

public class ProfileHeaderBinding extends BaseProfileBinding {

    @Nullable
    public static final IncludedLayouts includedLayouts = null;
    @Nullable
    public static final SparseIntArray viewIds;
    static {
        // Thirteen ids fill slots 2 to 14. Slot 1 is left out of the map, so the RecyclerView in
        // that slot must carry a binding tag in the layout.
        viewIds = new SparseIntArray();
        viewIds.put(ViewIds.toolbar, 2);
        viewIds.put(ViewIds.avatar, 3);
        viewIds.put(ViewIds.nameText, 4);
        viewIds.put(ViewIds.subtitleText, 5);
        viewIds.put(ViewIds.firstActionText, 6);
        viewIds.put(ViewIds.secondActionText, 7);
        viewIds.put(ViewIds.thirdActionText, 8);
        viewIds.put(ViewIds.contentLayout, 9);
        viewIds.put(ViewIds.animationView, 10);
        viewIds.put(ViewIds.dividerView, 11);
        viewIds.put(ViewIds.descriptionText, 12);
        viewIds.put(ViewIds.fourthActionText, 13);
        viewIds.put(ViewIds.fifthActionText, 14);
    }
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public ProfileHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the highest slot index plus one, that is 14 + 1, and it sets the length of the
        // array the constructor reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, includedLayouts, viewIds));
    }
    public ProfileHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments go by position and not in slot order: slot 3 comes first and slot 1
        // fourth. BaseProfileBinding's parameter order decides which field each view lands in.
        // Each cast throws ClassCastException if the view in the layout has a different type.
        super(bindingComponent, root, 0
            , (com.zenrimex.cyvabex.view.AvatarView) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (com.airbnb.lottie.LottieAnimationView) bindings[10]
            , (androidx.recyclerview.widget.RecyclerView) bindings[1]
            , (View) bindings[11]
            , (com.google.android.material.appbar.MaterialToolbar) bindings[2]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[8]
            , (com.zenrimex.cyvabex.view.JTNameTextView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[7]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[6]
            , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[13]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        // The tags that mapBindings has read are cleared. recyclerView is the view that receives
        // the adapter call in executeBindings.
        this.recyclerView.setTag(null);
        setRootTag(root);
        // This runs after field initializers, so the all-ones starting flags become 0x1 and the
        // first pass is scheduled.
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
        // The local field count passed to the base constructor is 0, so there is no observable for
        // this method to react to.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // For example, after invalidateAll the flags are 0x1, so the item animator call runs and
        // the flags drop to 0. Later passes skip the call until invalidateAll runs again.
        if ((dirtyFlags & 0x1L) != 0) {

            app.binding.BindingAdapters.disableItemAnimator(this.recyclerView, getRoot().getContext());
        }
    }
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
