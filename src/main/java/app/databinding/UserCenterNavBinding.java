/*
 * Abstract data-binding holder for a user center navigation screen. A subclass passes nineteen
 * views (an avatar, five cards, a divider, a spacer, four tabs, a toolbar and six text views),
 * which the constructor stores in final fields. The screen's single binding variable, a
 * UserCenterState, is supplied through setUserCenter, which concrete bindings implement.
 */
package app.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.zenrimex.cyvabex.ui.usercenter.UserCenterNavFragment;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.JTNameTextView;
import com.zenrimex.cyvabex.view.TabLayout;
import com.zenrimex.cyvabex.view.VectorCompatTextView;

public abstract class UserCenterNavBinding extends ViewDataBinding {

    public UserCenterNavFragment.UserCenterState mNavHandler;

    public final AvatarView avatarView;

    public final MaterialCardView cardOne;

    public final CardView cardTwo;

    public final CardView cardThree;

    public final CardView cardFour;

    public final CardView cardFive;

    public final View dividerView;

    public final Space spacerView;

    /**
     * The four tab fields use the app's own TabLayout view type.
     */
    public final TabLayout tabOne;

    public final TabLayout tabTwo;

    public final TabLayout tabThree;

    public final TabLayout tabFour;

    public final MaterialToolbar toolbar;

    public final TextView nameLabel;

    public final VectorCompatTextView bioText;

    public final JTNameTextView nameText;

    public final VectorCompatTextView countText;

    public final VectorCompatTextView followText;

    public final VectorCompatTextView likesText;

    /**
     * The nineteen views arrive in field declaration order; the first card is a MaterialCardView,
     * while the other four are plain CardViews.
     */
    public UserCenterNavBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, MaterialCardView cardOne, CardView cardTwo, CardView cardThree, CardView cardFour, CardView cardFive, View dividerView, Space spacerView, TabLayout tabOne, TabLayout tabTwo, TabLayout tabThree, TabLayout tabFour, MaterialToolbar toolbar, TextView nameLabel, VectorCompatTextView bioText, JTNameTextView nameText, VectorCompatTextView countText, VectorCompatTextView followText, VectorCompatTextView likesText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.cardThree = cardThree;
        this.cardFour = cardFour;
        this.cardFive = cardFive;
        this.dividerView = dividerView;
        this.spacerView = spacerView;
        this.tabOne = tabOne;
        this.tabTwo = tabTwo;
        this.tabThree = tabThree;
        this.tabFour = tabFour;
        this.toolbar = toolbar;
        this.nameLabel = nameLabel;
        this.bioText = bioText;
        this.nameText = nameText;
        this.countText = countText;
        this.followText = followText;
        this.likesText = likesText;
    }

    /**
     * The userCenter variable; the subclass's setter stores it here and schedules a rebind.
     */
    protected UserCenterNavFragment.UserCenterState navHandler;

    /**
     * Callers hand the screen state in here. The views above are fixed at construction, while this
     * state may be set again at any time.
     */
    public abstract void setUserCenter(UserCenterNavFragment.UserCenterState userCenter);

}
