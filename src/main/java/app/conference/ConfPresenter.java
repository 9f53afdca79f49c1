/*
 * Handles the conference screen's join and leave clicks by checking connectivity through the
 * attached ContextOwner and, if online, calling the matching ConfActions method. attach must come
 * before any click, because both handlers read view.getContext(); detach disposes this presenter's
 * network work and drops the view.
 */
package app.conference;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;

import account.NetworkTransformers;

import app.res.ResourceIds;
import app.res.StringIds;
import app.util2.MessageUtils;
import app.util2.NetworkUtils;

public class ConfPresenter {

    public ContextOwner view;
    public ConfActions actions;

    public ConfPresenter(ConfInfo confInfo) {
        actions = new ConfActions(confInfo);
    }

    public void attach(ContextOwner view) {
        this.view = view;
    }

    public void detach() {
        NetworkTransformers.disposeFor(this);
        this.view = null;
    }

    public void onJoinClicked() {
        // When offline, a network error message is shown and no action runs.
        if (!NetworkUtils.isNetworkConnected(view.getContext())) {
            MessageUtils.showMessage(StringIds.network_unavailable, ResourceIds.ic_network_error);
            return;
        }

        actions.join();
    }

    public void onLeaveClicked() {
        if (!NetworkUtils.isNetworkConnected(view.getContext())) {
            MessageUtils.showMessage(StringIds.network_unavailable, ResourceIds.ic_network_error);
            return;
        }

        actions.leave();
    }

}
