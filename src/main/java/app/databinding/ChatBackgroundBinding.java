/*
 * Binds a layout that has several root views to its base binding, and applies one binding: a
 * top-rounded background on the container, built from the root view's context. The constructor
 * maps the views into a seven-slot array, hands them to the base class and clears the tags of the
 * container, group and spacer. It ends with invalidateAll, so the first executeBindings pass sets
 * the background. A single dirty bit drives that pass and is shared under a lock between
 * invalidateAll, hasPendingBindings and executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.res.ViewIds;
import app.system.DrawableFactory;

public class ChatBackgroundBinding extends BackgroundBaseBinding  {

    public static final ViewDataBinding.IncludedLayouts INCLUDES;
    /**
     * Maps view ids to slots 3 through 6 of the bindings array; the views in slots 0 to 2 are not
     * listed here and have their tags cleared by the constructor after mapping.
     */
    public static final SparseIntArray VIEW_ID_MAP;
    static {
        INCLUDES = null;
        VIEW_ID_MAP = new SparseIntArray();

        VIEW_ID_MAP.put(ViewIds.quoteText, 3);
        VIEW_ID_MAP.put(ViewIds.third_image, 4);
        VIEW_ID_MAP.put(ViewIds.quoteVideoIcon, 5);
        VIEW_ID_MAP.put(ViewIds.quoteThumb, 6);
    }



    /**
     * Starts at -1L so every bit reads dirty; the constructor's invalidateAll then narrows it to
     * the single bit 0x1 that executeBindings checks.
     */
    public long dirtyFlags = -1L;

    public ChatBackgroundBinding(DataBindingComponent bindingComponent, View[] roots) {
        // The size 7 covers indices 0 to 6, the highest slot used by the casts below.
        this(bindingComponent, roots, mapBindings(bindingComponent, roots, 7, INCLUDES, VIEW_ID_MAP));
    }
    public ChatBackgroundBinding(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
        super(bindingComponent, roots[0], 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (androidx.constraintlayout.widget.Group) bindings[2]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[6]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (android.widget.Space) bindings[1]
            , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[3]
            );
        this.container.setTag(null);
        this.group.setTag(null);
        this.spacer.setTag(null);
        setRootTag(roots);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0x1 exists because the background is the only value this binding sets.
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
        // No variables are declared, so nothing is stored and every id yields true.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are tracked, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so an invalidateAll that races with
        // this pass sets the bit again and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }

        // The drawable is rebuilt only when bit 0x1 was set, for example after invalidateAll.
        if ((dirtyFlags & 0x1L) != 0) {
            ViewBindingAdapter.setBackground(this.container, DrawableFactory.createTopRoundedDrawable(getRoot().getContext()));
        }
    }
}
