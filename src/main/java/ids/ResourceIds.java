package ids;

import com.zenrimex.cyvabex.R;

/** View and item ids that the code reads through this class; each name is an alias of its R entry. */
public final class ResourceIds {
    public static final int avatar = R.id.avatar;
    public static final int avatarBarrier = R.id.avatarBarrier;
    public static final int avatarView = R.id.avatarView;
    public static final int card = R.id.card;
    public static final int cardIcon = R.id.cardIcon;
    public static final int cardLabel = R.id.cardLabel;
    public static final int cardScroll = R.id.cardScroll;
    public static final int detailText = R.id.detailText;
    public static final int divider = R.id.divider;
    public static final int firstCard = R.id.firstCard;
    public static final int firstCardText = R.id.firstCardText;
    public static final int formDivider = R.id.formDivider;
    public static final int formFirstText = R.id.formFirstText;
    public static final int formFourthText = R.id.formFourthText;
    public static final int formProgress = R.id.formProgress;
    public static final int formScroll = R.id.formScroll;
    public static final int formSecondText = R.id.formSecondText;
    public static final int formThirdText = R.id.formThirdText;
    public static final int fourthCard = R.id.fourthCard;
    public static final int fourthCardText = R.id.fourthCardText;
    public static final int hintText = R.id.hintText;
    public static final int fragmentContainer = R.id.fragment_container;
    public static final int nameText = R.id.nameText;
    public static final int profileDetailText = R.id.profileDetailText;
    public static final int profileIcon = R.id.profileIcon;
    public static final int profileLabel = R.id.profileLabel;
    public static final int profileTopView = R.id.profileTopView;
    public static final int secondCard = R.id.secondCard;
    public static final int thirdCard = R.id.thirdCard;
    public static final int thirdCardText = R.id.thirdCardText;
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarTitle = R.id.toolbarTitle;
    public static final int tvBadge = R.id.tvBadge;
    public static final int tvName = R.id.tvName;
    public static final int viewFamily = R.id.viewFamily;

    private ResourceIds() {
    }
}
