/*
 * Binds a person card's avatar, title, subtitle and status icon to one observable person object
 * supplied through setOutInfo. Each property change arrives through onFieldChange and is mapped to
 * one bit of mDirtyFlags. executeBindings then calls only the getters whose bits are set and
 * updates only the matching views. Bit 0x1 means the whole object changed, 0x2 to 0x10 mean
 * avatar, display name, phone and uid, and 0x20 is the full-refresh bit set by invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.secondphone.OutInfoChildFragment;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.binding.BindingAdapters;
import app.res.VariableIds;
import app.res.ViewIds;
import app.util2.MtcUserUtils;

public class OutInfoChildBinding extends OutInfoBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // Slots 5 and 6 are found by view id; slots 1 to 4 are found through binding tags, which
        // the constructor clears afterwards.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.outInfoLayout, 5);
        sViewsWithIds.put(ViewIds.outInfoTagView, 6);
    }

    // Dirty Flags
    public long mDirtyFlags = -1L;
    // Field Declarations
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView subtitleView;

    public OutInfoChildBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    public OutInfoChildBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observable registration slot, used as id 0 by setOutInfo and
        // onFieldChange.
        super(bindingComponent, root, 1
                , (AvatarView) bindings[1]
                , (ConstraintLayout) bindings[0]
                , (AppCompatImageView) bindings[4]
                , (LinearLayout) bindings[5]
                , (VectorCompatTextView) bindings[6]
        );
        this.avatarView.setTag(null);
        this.rootLayout.setTag(null);
        this.iconView.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[3];
        this.subtitleView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean onFieldChange(int id, @Nullable Object obj, int fieldId) {
        switch (id) {
        case 0 :
            // Id 0 is the only registration slot, so every callback here comes from the current
            // person object.
            return markPropertyDirty((OutInfoChildFragment.PersonObservable) obj, fieldId);
        }
        return false;
    }

    /**
     * Returns true only for the property ids this layout reads, which makes the framework schedule
     * a rebind; changes to any other property are ignored.
     */
    public final boolean markPropertyDirty(OutInfoChildFragment.PersonObservable obj, int fieldId) {
        // A whole-object notification sets 0x1, which every mask in executeBindings contains, so
        // all four views refresh.
        if (fieldId == VariableIds.all) {
            synchronized (OutInfoChildBinding.this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        if (fieldId == VariableIds.avatar) {
            synchronized (OutInfoChildBinding.this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        if (fieldId == VariableIds.displayName) {
            synchronized (OutInfoChildBinding.this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        if (fieldId == VariableIds.phone) {
            synchronized (OutInfoChildBinding.this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        if (fieldId == VariableIds.uid) {
            synchronized (OutInfoChildBinding.this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    // Setter Functions for Binding Values
    @Override
    public void setOutInfo(OutInfoChildFragment.PersonObservable OutInfo) {
        // updateRegistration moves the slot 0 listener from the previous object to the new one. A
        // null object is allowed: all getters are then skipped and the avatar and texts are bound
        // to null.
        updateRegistration(0, OutInfo);
        this.mOutInfo = OutInfo;
        synchronized (this) {
            // Bit 0x1 forces every value to be reread from the new object.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(VariableIds.outInfo);
        super.requestRebind();
    }

    // Execute Bindings
    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a change arriving during this
            // pass sets fresh bits for another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        OutInfoChildFragment.PersonObservable outInfo = this.mOutInfo;
        int iconVisibility = 0;
        Person outInfoAvatar2 = null;
        String outInfoDisplayName2 = null;
        String outInfoPhone2 = null;

        // 0x3f covers all six input bits. Each sub-mask is one property bit plus 0x1 and 0x20:
        // 0x29 phone, 0x25 name, 0x31 uid, 0x23 avatar. For example, a pure avatar change sets
        // 0x2, so only getAvatar is called and only setAvatarData runs.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                if (outInfo != null) {
                    outInfoPhone2 = outInfo.getPhone();
                }
            }
            if ((dirtyFlags & 0x25L) != 0) {
                if (outInfo != null) {
                    outInfoDisplayName2 = outInfo.getDisplayName();
                }
            }
            if ((dirtyFlags & 0x31L) != 0) {
                // With no person object, a null uid is passed and that result alone decides the
                // icon's visibility.
                boolean reservedId = MtcUserUtils.isReservedUnderscoreId(outInfo != null ? outInfo.getUid() : null);
                dirtyFlags |= reservedId ? 0x80L : 0x40L;
                // The icon is only shown for reserved ids
                if (!reservedId) {
                    // 8 is View.GONE; the default 0 is View.VISIBLE.
                    iconVisibility = 8;
                }
            }
            if ((dirtyFlags & 0x23L) != 0) {
                if (outInfo != null) {
                    outInfoAvatar2 = outInfo.getAvatar();
                }
            }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            BindingAdapters.setAvatarData(this.avatarView, outInfoAvatar2);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            this.iconView.setVisibility(iconVisibility);
        }
        // This runs after the visibility update, so on a full refresh hideView's change to the
        // icon is applied after setVisibility.
        if ((dirtyFlags & 0x20L) != 0) {
            BindingAdapters.hideView(this.iconView, getRoot().getContext());
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.titleView, outInfoDisplayName2);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleView, outInfoPhone2);
        }
    }

    // Invalidate
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only the full-refresh bit is set, and every mask contains 0x20, so one pass rebinds
            // all views and makes the hideView call.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false to tell the caller this layout has no such variable.
        boolean variableSet = true;
        if (VariableIds.outInfo == variableId) {
            setOutInfo((OutInfoChildFragment.PersonObservable) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }
}
