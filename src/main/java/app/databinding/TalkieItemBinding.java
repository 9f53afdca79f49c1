/*
 * Binds a talkie screen with a header, a control card, a pulse area and two lists. mapBindings
 * fills 27 slots, and the constructor passes 26 of them (all but slot 1) to TalkieItemBaseBinding,
 * binding the header include in slot 4 through its static bind. The container in slot 1 is kept
 * here. There are no variables, so the only rebind work, after a full invalidation, turns off the
 * item animator on both recycler views using the root view's context.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.talkie.JTRipplePulseView;
import com.zenrimex.cyvabex.talkie.JTTalkiePlayingNotificationView;

import app.binding.BindingAdapters;
import app.res.ViewIds;

public class TalkieItemBinding extends TalkieItemBaseBinding {

    public static final IncludedLayouts sIncludes = null;
    /**
     * Slots 4 to 26 are found by id; slots 0 to 3 come from layout tags: two containers and two
     * recycler views.
     */
    public static final SparseIntArray sViewsWithIds;

    public final ConstraintLayout rootLayout;

    public long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.headerInclude, 4);
        sViewsWithIds.put(ViewIds.headerImage, 5);
        sViewsWithIds.put(ViewIds.toolbar, 6);
        sViewsWithIds.put(ViewIds.controlCard, 7);
        sViewsWithIds.put(ViewIds.actionLayout, 8);
        sViewsWithIds.put(ViewIds.actionImageStart, 9);
        sViewsWithIds.put(ViewIds.actionImageEnd, 10);
        sViewsWithIds.put(ViewIds.optionLayout, 11);
        sViewsWithIds.put(ViewIds.optionImageStart, 12);
        sViewsWithIds.put(ViewIds.optionImageEnd, 13);
        sViewsWithIds.put(ViewIds.optionDivider, 14);
        sViewsWithIds.put(ViewIds.infoLayout, 15);
        sViewsWithIds.put(ViewIds.infoTitle, 16);
        sViewsWithIds.put(ViewIds.infoSubtitle, 17);
        sViewsWithIds.put(ViewIds.pulseLayout, 18);
        sViewsWithIds.put(ViewIds.ripplePulse, 19);
        sViewsWithIds.put(ViewIds.pulseBackground, 20);
        sViewsWithIds.put(ViewIds.pulseIcon, 21);
        sViewsWithIds.put(ViewIds.leadingImage, 22);
        sViewsWithIds.put(ViewIds.trailingImage, 23);
        sViewsWithIds.put(ViewIds.bottomSpace, 24);
        sViewsWithIds.put(ViewIds.hintText, 25);
        sViewsWithIds.put(ViewIds.playingNotification, 26);
    }

    public TalkieItemBinding(DataBindingComponent bindingComponent, View root) {
        // 27 slots means indices 0 to 26, one past the largest id slot.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds));
    }

    public TalkieItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base constructor takes views by role, not slot order; for example, its first
        // argument is the header image from slot 5, followed by the pulse background view from
        // slot 20. The header include in slot 4 is bound as a plain child binding and stays null
        // when no view was mapped.
        super(bindingComponent, root, 0,
                (AppCompatImageView) bindings[5], (View) bindings[20], (AppCompatImageView) bindings[21],
                (ConstraintLayout) bindings[18], (ConstraintLayout) bindings[11],
                (ConstraintLayout) bindings[8], (ConstraintLayout) bindings[15],
                (ConstraintLayout) bindings[0], (MaterialCardView) bindings[7],
                (View) bindings[14], (AppCompatImageView) bindings[13],
                (AppCompatImageView) bindings[9], (AppCompatImageView) bindings[12],
                (AppCompatImageView) bindings[10], (AppCompatImageView) bindings[22],
                (AppCompatImageView) bindings[23],
                bindings[4] != null ? AvatarItemBinding3.bind((View) bindings[4]) : null,
                (JTTalkiePlayingNotificationView) bindings[26],
                (JTRipplePulseView) bindings[19], (RecyclerView) bindings[2],
                (RecyclerView) bindings[3], (Space) bindings[24],
                (MaterialToolbar) bindings[6], (AppCompatTextView) bindings[16],
                (AppCompatTextView) bindings[17], (AppCompatTextView) bindings[25]);
        // Tags are cleared on contentView, rootLayout and both recycler views before the root view
        // is tagged with this binding.
        this.contentView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[1];
        this.rootLayout.setTag(null);
        this.recyclerView.setTag(null);
        this.secondRecyclerView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only flag and means a full pass is due.
            this.mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No variable exists here; any id returns true without storing anything.
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so field changes never trigger a pass.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and reset under the lock, so a concurrent invalidateAll sets a
            // fresh bit instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Both lists get the same treatment, with the root view's context passed to the
            // adapter.
            BindingAdapters.disableItemAnimator(this.recyclerView, getRoot().getContext());
            BindingAdapters.disableItemAnimator(this.secondRecyclerView, getRoot().getContext());
        }
    }

}
