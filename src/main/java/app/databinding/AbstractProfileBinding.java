/*
 * A data binding for the profile layout that has no variables and only holds views. mapBindings
 * walks the layout into a 15-slot array. Slot 0 is the root and slots 1 to 14 come from the ids in
 * sViewsWithIds. The second constructor casts each slot into its final field. The dirty flags mark
 * a rebind as pending, and executeBindings only clears them because there is nothing to bind.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.view.AvatarView;

/**
 * Binding of layout profile: the views that its screen reads.
 */
public class AbstractProfileBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Null because the layout includes no other layouts through a binding tag.
        sIncludes = null;
        // Each view id maps to the slot where mapBindings stores that view. The numbers must match
        // the index each field is cast from in the constructor below, or a field gets the wrong
        // view or a ClassCastException.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.avatarView, 1);
        sViewsWithIds.put(R.id.ivMute, 2);
        sViewsWithIds.put(R.id.ivClose, 3);
        sViewsWithIds.put(R.id.btnStart, 4);
        sViewsWithIds.put(R.id.btnEnd, 5);
        sViewsWithIds.put(R.id.btnRecord, 6);
        sViewsWithIds.put(R.id.exitMaskView, 7);
        sViewsWithIds.put(R.id.btnExit, 8);
        sViewsWithIds.put(R.id.btnCancel, 9);
        sViewsWithIds.put(R.id.tvName, 10);
        sViewsWithIds.put(R.id.tvMessage, 11);
        sViewsWithIds.put(R.id.pwState, 12);
        sViewsWithIds.put(R.id.ivState, 13);
        sViewsWithIds.put(R.id.avatarBgView, 14);
    }

    @NonNull
    public final AvatarView avatarView;

    @NonNull
    public final AppCompatImageView ivMute;

    @NonNull
    public final AppCompatImageView ivClose;

    @NonNull
    public final AppCompatImageView btnStart;

    @NonNull
    public final AppCompatImageView btnEnd;

    @NonNull
    public final AppCompatImageView btnRecord;

    @NonNull
    public final View exitMaskView;

    @NonNull
    public final AppCompatImageView btnExit;

    @NonNull
    public final AppCompatImageView btnCancel;

    @NonNull
    public final AppCompatTextView tvName;

    @NonNull
    public final AppCompatTextView tvMessage;

    @NonNull
    public final ProgressBar pwState;

    @NonNull
    public final AppCompatImageView ivState;

    @NonNull
    public final View avatarBgView;

    /**
     * 0x1L asks for a full rebind.
     */
    public long mDirtyFlags = -1L;

    public AbstractProfileBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 15 is the root plus the 14 ids. It must be one more than the highest index in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }

    public AbstractProfileBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        // 0 local fields, since the binding watches no observables. That is why onFieldChange has
        // nothing to handle.
        super(bindingComponent, root, 0);
        this.avatarView = (AvatarView) bindings[1];
        this.ivMute = (AppCompatImageView) bindings[2];
        this.ivClose = (AppCompatImageView) bindings[3];
        this.btnStart = (AppCompatImageView) bindings[4];
        this.btnEnd = (AppCompatImageView) bindings[5];
        this.btnRecord = (AppCompatImageView) bindings[6];
        this.exitMaskView = (View) bindings[7];
        this.btnExit = (AppCompatImageView) bindings[8];
        this.btnCancel = (AppCompatImageView) bindings[9];
        this.tvName = (AppCompatTextView) bindings[10];
        this.tvMessage = (AppCompatTextView) bindings[11];
        this.pwState = (ProgressBar) bindings[12];
        this.ivState = (AppCompatImageView) bindings[13];
        this.avatarBgView = (View) bindings[14];
        ((View) bindings[0]).setTag(null);
        // Tags the root with this binding, so the binding can be found again from its view.
        setRootTag(root);
        // Runs last, after every field is set, so any rebind that follows sees the views assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Written under the same lock that executeBindings uses to read and clear the flags. A
            // rebind on another thread then can't lose this mark.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is reported as not handled.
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
            // Only clears the flags, which turns hasPendingBindings false. No view is written.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
