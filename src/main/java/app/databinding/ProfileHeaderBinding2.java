/*
 * Shows the current user's nickname from JTProfileManager in a profile header, or a noName
 * placeholder when the nickname is empty. There are no binding variables and only one flag bit,
 * 0x1, which only invalidateAll sets. The nickname therefore refreshes only when invalidateAll is
 * called, not when the profile changes.
 */
package app.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.res.StringIds;
import app.res.ViewIds;

public class ProfileHeaderBinding2 extends ContactItemBinding2  {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Indices 2 to 13 are the cards, icons and texts found by id; they carry no binding
     * expression.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(ViewIds.profileCard, 2);
        sViewsWithIds.put(ViewIds.profileAvatar, 3);
        sViewsWithIds.put(ViewIds.profileText, 4);
        sViewsWithIds.put(ViewIds.profileIcon, 5);
        sViewsWithIds.put(ViewIds.secondCard, 6);
        sViewsWithIds.put(ViewIds.secondIcon, 7);
        sViewsWithIds.put(ViewIds.secondTitle, 8);
        sViewsWithIds.put(ViewIds.secondSummary, 9);
        sViewsWithIds.put(ViewIds.thirdCard, 10);
        sViewsWithIds.put(ViewIds.thirdIcon, 11);
        sViewsWithIds.put(ViewIds.thirdTitle, 12);
        sViewsWithIds.put(ViewIds.thirdSummary, 13);
    }
    public final LinearLayout rootLayout;
    public long dirtyFlags = -1L;

    public ProfileHeaderBinding2(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    public ProfileHeaderBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 0 is the root and 2 to 13 come from the id map, so index 1 is the one view located
        // through its binding tag.
        super(bindingComponent, root, 0
            , (AppCompatImageView) bindings[5]
            , (AppCompatImageView) bindings[7]
            , (AppCompatImageView) bindings[11]
            , (AvatarView) bindings[3]
            , (CardView) bindings[2]
            , (CardView) bindings[6]
            , (CardView) bindings[10]
            , (VectorCompatTextView) bindings[4]
            , (TextView) bindings[9]
            , (TextView) bindings[8]
            , (TextView) bindings[1]
            , (TextView) bindings[13]
            , (TextView) bindings[12]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.labelThree.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only source flag; executeBindings derives 0x2 and 0x4 from it on its
                // local copy.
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
        return true;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String justTalkGetNickName = null;
        java.lang.String justTalkNickNameString = null;
        boolean nickNameEmpty = false;

        // TextUtils.isEmpty is true for both null and an empty string, so a missing nickname and a
        // blank one are handled the same way.
        if ((dirtyFlags & 0x1L) != 0) {
            // read JTProfileManager.getInstance().getNickName()
            justTalkGetNickName = JTProfileManager.getInstance().getNickName();
            nickNameEmpty = TextUtils.isEmpty(justTalkGetNickName);
            if ((dirtyFlags & 0x1L) != 0) {
                // 0x4 marks the placeholder branch and 0x2 marks the real-name branch.
                if (nickNameEmpty) {
                        dirtyFlags |= 0x4L;
                } else {
                        dirtyFlags |= 0x2L;
                }
            }
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // fall back to a placeholder when no nickname is set
            justTalkNickNameString = nickNameEmpty ? labelThree.getResources().getString(StringIds.noName) : justTalkGetNickName;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // The text is applied only when 0x1 was pending, so executeBindings with no flags
            // leaves labelThree as it was.
            TextViewBindingAdapter.setText(this.labelThree, justTalkNickNameString);
        }
    }
}
