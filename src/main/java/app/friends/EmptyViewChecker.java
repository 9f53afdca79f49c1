/*
 * Waits until the fragment's recycler view has been laid out, then asks the fragment to check the
 * friend list's empty-view height against that list.
 */
package app.friends;

import androidx.core.view.ViewKt;

public class EmptyViewChecker implements Runnable {
    private final TabFriendsSupportFragment fragment;

    public EmptyViewChecker(TabFriendsSupportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ViewKt.doOnLayout(fragment.recyclerView, (view) -> {
            fragment.checkListEmptyViewHeight(fragment.friendAdapter.getEmptyView(), fragment.recyclerView);
            return null;
        });
    }
}
