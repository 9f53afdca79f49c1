package com.cyvabex.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.cyvabex.BR;
import com.google.android.material.appbar.MaterialToolbar;
import com.zenrimex.cyvabex.R;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment.UserCenterState;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.view.TabLayout;

/**
 * Binding of layout fragment_nav_user_center: the views that its screen reads, and the navHandler
 * state. A full pass writes the name (the default name when the nickname is empty) and the
 * CyvaBex ID line (the phone number when there is no ID); the state's newVersionShown shows or
 * hides the new-version card.
 */
public class FragmentNavUserCenterBinding extends ViewDataBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.avatar, 2);
        sViewsWithIds.put(R.id.tabWallet, 5);
        sViewsWithIds.put(R.id.tabAppearance, 6);
        sViewsWithIds.put(R.id.tabRingtone, 7);
        sViewsWithIds.put(R.id.tabSticker, 8);
        sViewsWithIds.put(R.id.cvMemory, 9);
        sViewsWithIds.put(R.id.cvRateUs, 10);
        sViewsWithIds.put(R.id.cvMembership, 12);
    }

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final AvatarView avatar;

    @NonNull
    public final TextView tvCyvaBexIdOrPhone;

    @NonNull
    public final JTNameTextView tvName;

    @NonNull
    public final TabLayout tabWallet;

    @NonNull
    public final TabLayout tabAppearance;

    @NonNull
    public final TabLayout tabRingtone;

    @NonNull
    public final TabLayout tabSticker;

    @NonNull
    public final CardView cvMemory;

    @NonNull
    public final CardView cvRateUs;

    @NonNull
    public final CardView cvNewVersion;

    @NonNull
    public final CardView cvMembership;

    @Nullable
    protected UserCenterState mNavHandler;

    /**
     * 0x1L the navHandler variable, 0x2L its newVersionShown, 0x4L a full rebind.
     */
    public long mDirtyFlags = -1L;

    public FragmentNavUserCenterBinding(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    public FragmentNavUserCenterBinding(DataBindingComponent bindingComponent, View root,
            Object[] bindings) {
        super(bindingComponent, root, 1);
        this.toolbar = (MaterialToolbar) bindings[1];
        this.avatar = (AvatarView) bindings[2];
        this.tvCyvaBexIdOrPhone = (TextView) bindings[3];
        this.tvName = (JTNameTextView) bindings[4];
        this.tabWallet = (TabLayout) bindings[5];
        this.tabAppearance = (TabLayout) bindings[6];
        this.tabRingtone = (TabLayout) bindings[7];
        this.tabSticker = (TabLayout) bindings[8];
        this.cvMemory = (CardView) bindings[9];
        this.cvRateUs = (CardView) bindings[10];
        this.cvNewVersion = (CardView) bindings[11];
        this.cvMembership = (CardView) bindings[12];
        ((View) bindings[0]).setTag(null);
        this.tvCyvaBexIdOrPhone.setTag(null);
        this.tvName.setTag(null);
        this.cvNewVersion.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        if (BR.navHandler == variableId) {
            setNavHandler((UserCenterState) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setNavHandler(@Nullable UserCenterState navHandler) {
        // Observed at local field 0, so its property changes reach onFieldChange.
        updateRegistration(0, navHandler);
        this.mNavHandler = navHandler;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.navHandler);
        super.requestRebind();
    }

    @Nullable
    public UserCenterState getNavHandler() {
        return mNavHandler;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            if (fieldId == BR._all) {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
            else if (fieldId == BR.newVersionShown) {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserCenterState navHandler = this.mNavHandler;
        if ((dirtyFlags & 0x4L) != 0) {
            String cyvabexId = JTProfileManager.getInstance().getCyvabexId();
            String nickname = JTProfileManager.getInstance().getNickName();
            TextViewBindingAdapter.setText(this.tvName, TextUtils.isEmpty(nickname)
                    ? this.tvName.getResources().getString(R.string.defaultNickname) : nickname);
            TextViewBindingAdapter.setText(this.tvCyvaBexIdOrPhone, TextUtils.isEmpty(cyvabexId)
                    ? JTProfileManager.getInstance().getPhone()
                    : this.tvCyvaBexIdOrPhone.getResources().getString(R.string.idFormat, cyvabexId));
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // With no state the new-version card is hidden.
            boolean newVersionShown = navHandler != null && navHandler.isNewVersionShown();
            this.cvNewVersion.setVisibility(newVersionShown ? View.VISIBLE : View.GONE);
        }
    }
}
