/*
 * Holds direct references to the four child views of an avatar row whose root is a
 * ConstraintLayout, so callers reach them without repeated lookups. The static bind method looks
 * up each child by ID in a fixed order, and the constructor only stores what it finds. getRoot
 * hands back the root that bind received.
 */
package app.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

import app.res.ViewIds;

public final class AvatarItemBinding3 implements ViewBinding {

    public final ConstraintLayout root;

    public final AvatarView avatar;

    public final AppCompatImageView badgeImage;

    public final VectorCompatTextView nameText;

    public final AppCompatTextView infoText;

    public AvatarItemBinding3(ConstraintLayout root, AvatarView avatar,
            AppCompatImageView badgeImage, VectorCompatTextView nameText,
            AppCompatTextView infoText) {
        this.root = root;
        this.avatar = avatar;
        this.badgeImage = badgeImage;
        this.nameText = nameText;
        this.infoText = infoText;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    /**
     * Looks up each required child in turn. The first lookup that returns null leaves the labeled
     * block with id still holding that child's ID, so the error names exactly the view that was
     * missing. The cast of view to ConstraintLayout assumes the passed view is the layout's root.
     */
    public static AvatarItemBinding3 bind(View view) {
        int id;
        // The labeled block lets all four failed lookups share one error path, so adding a child
        // means one more lookup and break, not another throw.
        missingId:
        {
            id = ViewIds.itemAvatar;
            AvatarView avatar = (AvatarView) ViewBindings.findChildViewById(view, id);
            if (avatar == null) {
                break missingId;
            }

            id = ViewIds.itemBadgeImage;
            AppCompatImageView badgeImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = ViewIds.itemTitleText;
            VectorCompatTextView nameText = (VectorCompatTextView) ViewBindings.findChildViewById(view, id);
            if (nameText == null) {
                break missingId;
            }

            id = ViewIds.itemInfoText;
            AppCompatTextView infoText = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
            if (infoText == null) {
                break missingId;
            }

            return new AvatarItemBinding3((ConstraintLayout) view, avatar, badgeImage, nameText,
                    infoText);
        }
        // getResourceName turns the numeric ID into its full resource name for the message; bind
        // never returns a binding with a null child.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    }
