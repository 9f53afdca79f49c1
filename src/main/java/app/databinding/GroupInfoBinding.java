/*
 * Abstract binding for a group info screen that keeps references to an avatar, a join button, a
 * list, a toolbar and three text views, plus two bindable values. The views are fixed at
 * construction. The name and group values live in mName and mGroup, whose setters are left to
 * subclasses.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.zenrimex.cyvabex.db.ServerGroup;

public abstract class GroupInfoBinding extends ViewDataBinding {

    /**
     * Left public and non-final so that a subclass's setName and setGroup can store the latest
     * values; the setter parameters allow either one to be null.
     */
    public String mName;
    public ServerGroup mGroup;

    public GroupInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , com.zenrimex.cyvabex.view.AvatarView avatar
        , com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton joinButton
        , androidx.recyclerview.widget.RecyclerView recycler
        , androidx.appcompat.widget.Toolbar toolbar
        , android.widget.TextView titleText
        , android.widget.TextView subtitleText
        , android.widget.TextView memberCountText) {
        super(_bindingComponent, _root, _localFieldCount);
        // Every parameter keeps its name as a field except joinButton, which is stored in plbJoin.
        this.avatar = avatar;
        this.plbJoin = joinButton;
        this.recycler = recycler;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.memberCountText = memberCountText;
    }
    public abstract void setName(@Nullable String Name);

    public abstract void setGroup(@Nullable ServerGroup Group);

    public final com.zenrimex.cyvabex.view.AvatarView avatar;
    public final com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton plbJoin;
    public final androidx.recyclerview.widget.RecyclerView recycler;
    public final androidx.appcompat.widget.Toolbar toolbar;
    public final android.widget.TextView titleText;
    public final android.widget.TextView subtitleText;
    public final android.widget.TextView memberCountText;
}
