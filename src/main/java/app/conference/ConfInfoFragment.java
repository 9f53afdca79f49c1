/*
 * Screen for a conference the user is not currently in, showing its title, a status line and a
 * close button plus an action button. onViewCreated finds the views, wires clicks, builds a
 * ConfPresenter from the base class's confInfo, attaches itself as its ContextOwner and fills the
 * views. The reason code decides both the texts shown and which presenter action the button
 * triggers. The presenter is detached before the view is destroyed.
 */
package app.conference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.callui.util.CircleButtonStyles;
import app.callui.util.PhoneNumberFormat;
import app.conf.ConfBaseFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.ViewIds;

import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.cyvabex.view.CircleButton;

public class ConfInfoFragment extends ConfBaseFragment implements ContextOwner {

    public TextView titleView;

    public TextView subtitleView;

    public CircleButton closeButton;

    public CircleButton actionButton;

    public TextView hintView;

    public ConfPresenter presenter;

    private void onCloseClicked(View v) {
        finish();
    }

    private void onActionClicked(View v) {
        // Reason 7 is the "left" state, so the button goes through the leave path, which ends in
        // ConfActions.leave; any other reason joins.
        if (confInfo.getReason() == 7) {
            presenter.onLeaveClicked();
        } else {
            presenter.onJoinClicked();
        }
    }

    public static ConfInfoFragment newInstance() {
        return new ConfInfoFragment();
    }

    public final void refreshViews() {
        // Falls back to the formatted conference number when the name is null or empty.
        String title = !TextUtils.isEmpty(confInfo.getName()) ? confInfo.getName() : PhoneNumberFormat.format(confInfo.getConfNumber());
        titleView.setText(title);

        int subtitleRes;
        int hintRes;
        if (confInfo.getReason() == 7) {
            // When the uid is special, the text says the host ended it, worded for video or audio;
            // otherwise it says the user left.
            if (!confInfo.isSpecialUid()) {
                subtitleRes = StringIds.conference_you_left;
            } else {
                subtitleRes = confInfo.isVideo() ? StringIds.conference_video_left_by_host : StringIds.conference_sign_left_by_host;
            }
            hintRes = StringIds.conference_rejoin;
        } else {
            // Every reason other than 7 is shown as paused with a join hint.
            subtitleRes = StringIds.conference_paused;
            hintRes = StringIds.conference_join;
        }
        subtitleView.setText(subtitleRes);
        hintView.setText(hintRes);

        CircleButtonStyles.applyAccentStyle(closeButton, ResourceIds.ic_conf_close);
        CircleButtonStyles.applyAltNormalStyle(actionButton, confInfo.isVideo() ? ResourceIds.ic_conf_video : ResourceIds.ic_conf_audio);
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.fragment_conf_info;
    }

    @Override
    public void onDestroyView() {
        // Detaching first disposes network work tied to the presenter and clears its view
        // reference, so later callbacks don't reach a destroyed view.
        presenter.detach();

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(ViewIds.conf_title);
        subtitleView = view.findViewById(ViewIds.conf_subtitle);
        closeButton = view.findViewById(ViewIds.conf_close);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
        actionButton = view.findViewById(ViewIds.conf_action);
        actionButton.setOnClickListener(v -> onActionClicked(v));
        hintView = view.findViewById(ViewIds.conf_hint);

        // The presenter is created before any click can reach onActionClicked, which calls it.
        presenter = new ConfPresenter(confInfo);
        presenter.attach(this);

        // Must run after all views are found, since it writes to each of them.
        refreshViews();
    }

}
