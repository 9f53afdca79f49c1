/*
 * Binds a user center navigation screen from two sources: a UserCenterState variable, and values
 * read directly from JTProfileManager, VersionChecker and StoreChannel. setUserCenter registers
 * the state as observed field 0. Its property changes come back through onFieldChange and
 * onStateChanged, which set one dirty bit per property. executeBindings snapshots the bits,
 * computes only the values whose bits are set, and then writes them to the views. Profile, version
 * and store-channel values are read only in a pass that follows invalidateAll, which sets bit
 * 0x20.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import app.VersionChecker;
import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.VariableIds;
import app.res.ViewIds;
import ui.theme.ThemeResources;
import app.util2.StoreChannel;

import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment;

public class UserCenterNavBinding2 extends UserCenterNavBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static {
        // Slots 10 to 19 come from these ids; slots 0 to 9 are tagged views whose tags the
        // constructor clears.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.toolbar, 10);
        sViewsWithIds.put(ViewIds.avatar, 11);
        sViewsWithIds.put(ViewIds.cardThree, 12);
        sViewsWithIds.put(ViewIds.tabTwo, 13);
        sViewsWithIds.put(ViewIds.tabThree, 14);
        sViewsWithIds.put(ViewIds.cardTwo, 15);
        sViewsWithIds.put(ViewIds.menuText, 16);
        sViewsWithIds.put(ViewIds.moreText, 17);
        sViewsWithIds.put(ViewIds.space, 18);
        sViewsWithIds.put(ViewIds.cardOne, 19);
    }

    @NonNull
    public final LinearLayout root;

    public UserCenterNavBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, includes, sViewsWithIds));
    }

    public UserCenterNavBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: one observable slot, index 0, which setUserCenter
        // registers and onFieldChange handles.
        super(bindingComponent, root, 1
                , (com.zenrimex.cyvabex.view.AvatarView) bindings[11]
                , (com.google.android.material.card.MaterialCardView) bindings[19]
                , (androidx.cardview.widget.CardView) bindings[15]
                , (androidx.cardview.widget.CardView) bindings[12]
                , (androidx.cardview.widget.CardView) bindings[6]
                , (androidx.cardview.widget.CardView) bindings[5]
                , (android.view.View) bindings[8]
                , (android.widget.Space) bindings[18]
                , (com.zenrimex.cyvabex.view.TabLayout) bindings[4]
                , (com.zenrimex.cyvabex.view.TabLayout) bindings[13]
                , (com.zenrimex.cyvabex.view.TabLayout) bindings[14]
                , (com.zenrimex.cyvabex.view.TabLayout) bindings[3]
                , (com.google.android.material.appbar.MaterialToolbar) bindings[10]
                , (android.widget.TextView) bindings[2]
                , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[16]
                , (com.zenrimex.cyvabex.view.JTNameTextView) bindings[1]
                , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[7]
                , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[9]
                , (com.zenrimex.cyvabex.view.VectorCompatTextView) bindings[17]
        );
        this.cardFour.setTag(null);
        this.cardFive.setTag(null);
        this.dividerView.setTag(null);
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.tabOne.setTag(null);
        this.tabFour.setTag(null);
        this.nameLabel.setTag(null);
        this.nameText.setTag(null);
        this.countText.setTag(null);
        this.followText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Sets only bit 0x20, which gates the profile, version and store-channel reads.
                // The state-driven groups also run, because each group mask (0x23, 0x25, 0x29,
                // 0x31) includes 0x20.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only VariableIds.userCenter is accepted; any other id returns false to tell the caller
        // that the variable does not belong to this layout.
        if (VariableIds.userCenter == variableId) {
            setUserCenter((UserCenterNavFragment.UserCenterState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUserCenter(@Nullable UserCenterNavFragment.UserCenterState userCenter) {
        // Registers the new state on observed slot 0 in place of any earlier one, so that property
        // changes of the new state reach onFieldChange.
        updateRegistration(0, userCenter);
        this.navHandler = userCenter;
        synchronized(this) {
            // Bit 0x1 is in every group mask, so a new state refreshes the VIP, level, badge and
            // divider views, but not the profile and version texts, which need 0x20.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(VariableIds.userCenter);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onStateChanged((UserCenterNavFragment.UserCenterState) object, fieldId);
        }
        return false;
    }

    /**
     * Maps properties to dirty bits: _all to 0x1, vipFriend to 0x2, newVersionShown to 0x4,
     * loggedIn to 0x8 and level to 0x10. Returning true makes ViewDataBinding request a rebind.
     */
    public final boolean onStateChanged(UserCenterNavFragment.UserCenterState object, int fieldId) {
        if (fieldId == VariableIds._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == VariableIds.vipFriend) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == VariableIds.newVersionShown) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == VariableIds.loggedIn) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == VariableIds.level) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // An unknown property leaves the flags unchanged and requests no rebind.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset happen under the lock, so a change that arrives during this pass sets
        // bits for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserCenterNavFragment.UserCenterState navHandler = this.navHandler;
        // initialDirty is nonzero only after invalidateAll, because setUserCenter and property
        // changes never set 0x20.
        long initialDirty = dirtyFlags & 0x20L;
        String cyvabexId;
        String nickname;
        boolean cyvabexIdEmpty;
        boolean nicknameEmpty;
        String versionText;
        if (initialDirty != 0L) {
            cyvabexId = JTProfileManager.getInstance().getCyvabexId();
            nickname = JTProfileManager.getInstance().getNickname();
            int versionLabelId = StringIds.versionLabel;
            if (initialDirty != 0L) {
                dirtyFlags |= VersionChecker.getVersionText(getRoot().getContext()) == null ? 32768L : 16384L;
            }
            if ((dirtyFlags & 0x20L) != 0L) {
                dirtyFlags |= StoreChannel.isTabFourShown() ? 2048L : 1024L;
            }
            if ((dirtyFlags & 0x20L) != 0L) {
                dirtyFlags |= StoreChannel.isCardFiveHidden() ? 128L : 64L;
            }
            cyvabexIdEmpty = TextUtils.isEmpty(cyvabexId);
            nicknameEmpty = TextUtils.isEmpty(nickname);
            String versionLabel = getRoot().getContext().getString(versionLabelId);
            if ((dirtyFlags & 0x20L) != 0L) {
                // TextUtils.isEmpty treats null as empty. An empty id selects bit 0x20000 (account
                // text for the label); otherwise bit 0x10000 selects the formatted id.
                if (cyvabexIdEmpty) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            if ((dirtyFlags & 0x20L) != 0L) {
                dirtyFlags |= nicknameEmpty ? 512L : 256L;
            }
            String labelWithSpace = versionLabel + " ";
            versionText = labelWithSpace + VersionChecker.getVersionText(getRoot().getContext());
        } else {
            // None of these defaults reaches a view, because each later use is guarded by
            // setupDirty or by bits that are set only inside the branch above.
            cyvabexIdEmpty = false;
            versionText = null;
            cyvabexId = null;
            nickname = null;
            nicknameEmpty = false;
        }
        ServerFriend vipFriend;
        Drawable levelBackground;
        String levelText;
        int levelTextColor;
        boolean newVersionShown;
        int dividerVisibility;
        int levelIcon;
        // 0x3f covers bits 0x1 through 0x20, meaning any state change or setup pass.
        if ((dirtyFlags & 0x3fL) != 0L) {
            // Example: a vipFriend change sets 0x2. 0x2 & 0x23 is nonzero, so the VIP friend is
            // read, while 0x2 & 0x31 is zero, so the level values are not read.
            vipFriend = (dirtyFlags & 0x23L) != 0L && navHandler != null ? navHandler.getVipFriend() : null;
            if ((dirtyFlags & 0x31L) != 0L) {
                int level;
                // A null state counts as level 0. The level drives the background, icon, text and
                // colour together.
                if (navHandler != null) {
                    level = navHandler.getLevel();
                } else {
                    level = 0;
                }
                levelBackground = ThemeResources.getLevelBackground(level, getRoot().getContext());
                levelIcon = ThemeResources.getLevelIcon(level);
                levelText = ThemeResources.getLevelText(level, getRoot().getContext());
                levelTextColor = ThemeResources.getLevelTextColor(level);
            } else {
                levelText = null;
                levelTextColor = 0;
                levelBackground = null;
                levelIcon = 0;
            }
            newVersionShown = (dirtyFlags & 0x25L) != 0L && navHandler != null ? navHandler.isNewVersionShown() : false;
            long loggedInDirty = dirtyFlags & 0x29L;
            if (loggedInDirty != 0L) {
                boolean loggedIn;
                if (navHandler != null) {
                    loggedIn = navHandler.isLoggedIn();
                } else {
                    loggedIn = false;
                }
                if (loggedInDirty != 0L) {
                    dirtyFlags |= loggedIn ? 8192L : 4096L;
                }
                // 0 and 8 are View.VISIBLE and View.GONE: the divider shows only when the user is
                // logged in, and a null state counts as logged out.
                dividerVisibility = loggedIn ? 0 : 8;
            } else {
                dividerVisibility = 0;
            }
        } else {
            dividerVisibility = 0;
            levelText = null;
            levelTextColor = 0;
            newVersionShown = false;
            levelBackground = null;
            vipFriend = null;
            levelIcon = 0;
        }
        int tabFourVisibility;
        String idText;
        if ((0x10000L & dirtyFlags) != 0L) {
            int idFormatId = StringIds.idFormat;
            Context context = getRoot().getContext();
            Object[] formatArgs = new Object[1];
            // tabFourVisibility is 0 on both paths, so tabFour is VISIBLE, or GONE (8) when
            // isTabFourShown() is false.
            tabFourVisibility = 0;
            formatArgs[0] = cyvabexId;
            // Fills the StringIds.idFormat string with the id. This branch is reached only when
            // the id is non-empty and 0x20 is set.
            idText = context.getString(idFormatId, formatArgs);
        } else {
            tabFourVisibility = 0;
            idText = null;
        }
        long setupDirty = 0x20L & dirtyFlags;
        // An empty nickname falls back to the StringIds.defaultNickname string.
        String nameTextValue = setupDirty != 0L ? nicknameEmpty ? nameText.getResources().getString(StringIds.defaultNickname) : nickname : null;
        // Starts from the account text when the id is empty; a non-empty id is replaced by idText
        // just below.
        String nameLabelValue = (0x20000L & dirtyFlags) != 0L ? JTProfileManager.getInstance().getAccountText() : null;
        if (setupDirty != 0L) {
            if (!cyvabexIdEmpty) {
                nameLabelValue = idText;
            }
        } else {
            nameLabelValue = null;
        }
        // In a setup pass, cardFour hides when there is no version text, cardFive hides when
        // isCardFiveHidden() is true, and the label, name and version texts are written.
        if (setupDirty != 0L) {
            cardFour.setVisibility(VersionChecker.getVersionText(getRoot().getContext()) == null ? 8 : 0);
            cardFive.setVisibility(StoreChannel.isCardFiveHidden() ? 8 : 0);
            this.tabFour.setVisibility(!StoreChannel.isTabFourShown() ? 8 : tabFourVisibility);
            TextViewBindingAdapter.setText(nameLabel, nameLabelValue);
            TextViewBindingAdapter.setText(nameText, nameTextValue);
            TextViewBindingAdapter.setText(countText, versionText);
        }
        // Each block below writes its views only under the same mask that computed its values, so
        // a value left at its default is never written.
        if ((dirtyFlags & 0x29L) != 0L) {
            dividerView.setVisibility(dividerVisibility);
        }
        if ((dirtyFlags & 0x25L) != 0L) {
            BindingAdapters.setNewBadge(this.tabOne, newVersionShown);
        }
        if ((dirtyFlags & 0x23L) != 0L) {
            BindingAdapters.setVipFriend(nameText, vipFriend);
        }
        if ((dirtyFlags & 0x31L) != 0L) {
            ViewBindingAdapter.setBackground(followText, levelBackground);
            TextViewBindingAdapter.setText(followText, levelText);
            followText.setTextColor(levelTextColor);
            BindingAdapters.setLevelIcon(followText, levelIcon);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}
