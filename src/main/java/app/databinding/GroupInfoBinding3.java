/*
 * Binds a header that shows either a server group or, when no group is set, the current user's own
 * profile taken from JTProfileManager. setServerGroup stores the group and sets bit 0x1, and
 * invalidateAll sets bit 0x2. Each rebind snapshots these bits and recomputes only the values they
 * cover. Under mask 0x3, either bit refreshes the avatar, toolbar title, name, status text and id
 * visibility. Only bit 0x2 refreshes the side icons and the id text, so a new group alone leaves
 * those unchanged.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.binding.BindingAdapters;
import app.res.StringIds;
import app.res.VariableIds;
import app.res.ViewIds;
import app.util2.DensityUtils;

import com.zenrimex.cyvabex.db.ServerGroup;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;

public class GroupInfoBinding3 extends ServerGroupBinding  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Indices 8 to 11 belong to views found by id that carry no binding expression; indices 0 to 7
     * are the root and the tagged views.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.contentLayout, 8);
        sViewsWithIds.put(ViewIds.headerLayout, 9);
        sViewsWithIds.put(ViewIds.divider, 10);
        sViewsWithIds.put(ViewIds.imageView, 11);
    }
    public final ConstraintLayout rootLayout;
    /**
     * Bit 0x1 means the group changed and 0x2 means everything is invalid. The higher bits are set
     * only on executeBindings' local copy, to record which branch each value takes.
     */
    public long dirtyFlags = -1L;

    public GroupInfoBinding3(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public GroupInfoBinding3(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order must match the superclass constructor; each index refers to the same
        // slot mapBindings filled for this layout.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[6]
            , (AppCompatImageView) bindings[7]
            , (AvatarView) bindings[2]
            , (View) bindings[10]
            , (ConstraintLayout) bindings[9]
            , (ConstraintLayout) bindings[8]
            , (ImageView) bindings[11]
            , (Toolbar) bindings[1]
            , (JTNameTextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
        );
        this.leftIcon.setTag(null);
        this.rightIcon.setTag(null);
        this.avatarView.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.toolbar.setTag(null);
        this.nameView.setTag(null);
        this.timeView.setTag(null);
        this.statusView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Full invalidation uses 0x2 rather than 0x1, because 0x1 is reserved for a group
                // change. Sets rather than ORs, so it replaces any earlier flags.
                dirtyFlags = 0x2L;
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
        boolean variableSet = true;
        // Only the serverGroup variable is known; any other id returns false so the caller can
        // report it as unhandled.
        if (VariableIds.serverGroup == variableId) {
            setServerGroup((ServerGroup) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setServerGroup(ServerGroup ServerGroup) {
        this.serverGroup = ServerGroup;
        synchronized(this) {
            // Marks only the group-dependent part of the layout as stale; the side icons and the
            // id text keep their last values.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(VariableIds.serverGroup);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change arriving during the rebind sets
            // fresh flags and triggers another pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ServerGroup serverGroup = this.serverGroup;
        java.lang.String cyvabexIdText = null;
        boolean serverGroupNull = false;
        java.lang.String statusText = null;
        java.lang.String toolbarTitle = null;
        boolean hasCyvabexId = false;
        java.lang.String nickName = null;
        java.lang.Object avatarData = null;
        java.lang.String displayName = null;
        int timeViewVisibility = 0;

        // Runs only on full invalidation, so the id text tracks JTProfileManager only when
        // invalidateAll is called.
        if ((dirtyFlags & 0x2L) != 0) {
            // read JTProfileManager.getInstance().getCyvabexId()
            java.lang.String cyvabexId = JTProfileManager.getInstance().getCyvabexId();
            if ((dirtyFlags & 0x2L) != 0) {
                if (DensityUtils.isEnabled(getRoot().getContext())) {
                        dirtyFlags |= 0x2000L;
                } else {
                        dirtyFlags |= 0x1000L;
                }
            }
            cyvabexIdText = timeView.getResources().getString(StringIds.cyvabexIdFormat, cyvabexId);
        }
        // Mask 0x3 matches a group change or a full invalidation; either one decides between the
        // self view and the group view.
        if ((dirtyFlags & 0x3L) != 0) {
            // without a group the current user's own profile is shown
            serverGroupNull = serverGroup == null;
            if ((dirtyFlags & 0x3L) != 0) {
                // These branch bits gate the later reads: 0x8 and 0x80 enable the nickname and
                // id-presence reads for the self view, and 0x4 enables the group name read.
                if (serverGroupNull) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                        dirtyFlags |= 0x8000L;
                } else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                        dirtyFlags |= 0x4000L;
                }
            }
            // For the self view the hint is formatted with the app name; for a group it is a fixed
            // string.
            statusText = serverGroupNull ? statusView.getResources().getString(StringIds.selfHintFormat, statusView.getResources().getString(StringIds.appName)) : statusView.getResources().getString(StringIds.groupHint);
            toolbarTitle = toolbar.getResources().getString(serverGroupNull ? StringIds.selfTitle : StringIds.groupTitle);
        }
        // Evaluated only on the self branch; in the group branch it stays false.
        if ((dirtyFlags & 0x80L) != 0) {
            // read !TextUtils.isEmpty(JTProfileManager.getInstance().getCyvabexId())
            hasCyvabexId = !TextUtils.isEmpty(JTProfileManager.getInstance().getCyvabexId());
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // read JTProfileManager.getInstance().getNickName()
            nickName = JTProfileManager.getInstance().getNickName();
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Passes either the profile manager itself or the group, and the same object feeds
            // both the avatar and nameView's status adapter below.
            avatarData = serverGroupNull ? JTProfileManager.getInstance() : serverGroup;
        }
        // The null check keeps this read from throwing even though the 0x4 bit is set only when
        // the group is non-null.
        if ((dirtyFlags & 0x4L) != 0 && serverGroup != null) {
            // read serverGroup.getName()
            displayName = serverGroup.getName();
        }
        // Example: no group and a non-empty id gives hasCyvabexId true and visibility 0 (VISIBLE);
        // with a group, hasCyvabexId is forced false and visibility is 8 (GONE).
        if ((dirtyFlags & 0x3L) != 0) {
            if (serverGroupNull) {
                displayName = nickName;
            }
            if (!serverGroupNull) {
                hasCyvabexId = false;
            }
            if ((dirtyFlags & 0x3L) != 0) {
                if (hasCyvabexId) {
                        dirtyFlags |= 0x20L;
                } else {
                        dirtyFlags |= 0x10L;
                }
            }
            timeViewVisibility = hasCyvabexId ? 0 : 8;
        } else {
            // These defaults are never applied, because the view updates below run only under the
            // same 0x3 mask.
            timeViewVisibility = 0;
            displayName = null;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // DensityUtils.isEnabled is read again here instead of reusing the branch bits, so
            // both icons are shown (0) or hidden (8) together.
            leftIcon.setVisibility(DensityUtils.isEnabled(getRoot().getContext()) ? 0 : 8);
            rightIcon.setVisibility(DensityUtils.isEnabled(getRoot().getContext()) ? 0 : 8);
            TextViewBindingAdapter.setText(this.timeView, cyvabexIdText);
        }
        if ((dirtyFlags & 0x3L) != 0) {
            BindingAdapters.setAvatarData(this.avatarView, avatarData);
            // setToolbarTitle receives the title chosen above, either selfTitle or groupTitle.
            BindingAdapters.setToolbarTitle(this.toolbar, true, toolbarTitle, 0, 0);
            TextViewBindingAdapter.setText(this.nameView, displayName);
            BindingAdapters.setStatusObject(this.nameView, avatarData);
            timeView.setVisibility(timeViewVisibility);
            TextViewBindingAdapter.setText(this.statusView, statusText);
        }
    }
}
