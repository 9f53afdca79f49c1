/*
 * Binds a profile item layout and, on each full bind, hides one image and shows one text view
 * through BindingAdapters, using the root's context. Ten views go to the base and the root is kept
 * here. invalidateAll sets bit 0x1. executeBindings takes and clears the flags under the lock and
 * makes the two visibility calls only when that bit was set, so a pass with no pending bits
 * changes nothing.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class ProfileItemBinding2 extends ProfileItemBindingBase {

    public static final IncludedLayouts includedLayouts;
    public static final SparseIntArray viewsWithIds;
    static {
        includedLayouts = null;
        viewsWithIds = new SparseIntArray();
        // The eight ids fill slots 3 to 10; slots 1 and 2 have no id entry, and slot 0 is the
        // root, for 11 slots in all.
        viewsWithIds.put(ViewIds.headerBackground, 3);
        viewsWithIds.put(ViewIds.headerImage, 4);
        viewsWithIds.put(ViewIds.titleText, 5);
        viewsWithIds.put(ViewIds.subtitleText, 6);
        viewsWithIds.put(ViewIds.contentGroup, 7);
        viewsWithIds.put(ViewIds.contentText, 8);
        viewsWithIds.put(ViewIds.statusText, 9);
        viewsWithIds.put(ViewIds.ratingBar, 10);
    }
    public long dirtyFlags = -1L;
    // views
    public final ConstraintLayout rootLayout;

    public ProfileItemBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, includedLayouts, viewsWithIds));
    }
    public ProfileItemBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.emoji.widget.EmojiAppCompatTextView) bindings[8]
            , (androidx.constraintlayout.widget.Group) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatRatingBar) bindings[10]
            , (android.view.View) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[4]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
            );
        // Clears the tags on the root and on the two views that executeBindings later changes,
        // then tags the root with this binding.
        this.iconImage.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nameText.setTag(null);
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
        // Returns true for any id without storing it.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        // Reads and resets the flags under the lock, so an invalidateAll that comes in between is
        // not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // invalidateAll sets 0x1, so this block runs once for each invalidation, and later passes
        // with no new bits skip it.
        if ((dirtyFlags & 0x1L) != 0) {
            BindingAdapters.hideView(this.iconImage, getRoot().getContext());
            BindingAdapters.setViewVisible(this.nameText, getRoot().getContext());
        }
    }
}
