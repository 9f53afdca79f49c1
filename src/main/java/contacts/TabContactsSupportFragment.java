package contacts;

import app.friends.TabFriendsSupportFragment;

/**
 * The contacts tab: the friends and groups list of TabFriendsSupportFragment.
 */
public class TabContactsSupportFragment extends TabFriendsSupportFragment {
}
