/*
 * Binds a scrollable card screen whose only bound behaviour is preparing the loading button. The
 * constructor maps nine view slots, clears the binding tags on the card container and the button,
 * and calls invalidateAll. invalidateAll sets bit 0x1, and executeBindings runs the button setup
 * only when that bit is in its copy of the flags. The setup therefore repeats once per
 * invalidateAll, and nothing else marks the binding dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.binding.BindingAdapters;
import app.res.ViewIds;

/**
 * 可滚动卡片页的绑定数据
 * 包含卡片内容、多个文本和加载按钮
 */
public class ScrollLoadingBinding extends LoadingCardBinding  {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Slots 2 to 8 are found by view id; slot 0 is the card container and slot 1 is the
        // loading button.
        sViewsWithIds.put(ViewIds.titleText, 2);
        sViewsWithIds.put(ViewIds.messageText, 3);
        sViewsWithIds.put(ViewIds.scrollView, 4);
        sViewsWithIds.put(ViewIds.headerImage, 5);
        sViewsWithIds.put(ViewIds.hintText, 6);
        sViewsWithIds.put(ViewIds.tipText, 7);
        sViewsWithIds.put(ViewIds.noteText, 8);
    }

    /**
     * Starts at -1 so hasPendingBindings reports true before the first pass.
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
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // The flags are copied and cleared under the lock, so an invalidateAll that arrives
            // mid-pass sets the bit again for the next pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.setupLoadingButton(this.loadingButton, getRoot().getContext());
        }
    }

public ScrollLoadingBinding(DataBindingComponent bindingComponent, View root) {
            this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));}
    /**
     * The argument order must match LoadingCardBinding's constructor, and only the casts tie each
     * slot to a view type.
     */
    public ScrollLoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.ScrollView) bindings[4]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[2]
            , (androidx.cardview.widget.CardView) bindings[0]
            );
        this.loadingButton.setTag(null);
        this.cardContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
