/*
 * Shows a remote participant's screen share in a scalable container and keeps it matched to the
 * conference's share uid. A ConfInfo state listener picks the render id and sharer name through
 * updateShare, and a Zmf observer hides the render when the engine reports that the current render
 * stopped. onViewCreated finds the views before registering and replaying state, since the
 * listener writes to them, and onDestroyView removes both registrations. Clicks on the render area
 * or the container forward to the ConfFragment's record action.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrimex.cyvabex.conf.ConfActivity;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.bean.ConfParticipant;
import com.zenrimex.cyvabex.ui.media.ScalableViewContainer;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;

import app.conf.ConfBaseFragment;
import app.group.ConfManager;
import app.res.ResourceIds2;
import app.res.StringIds;
import app.res.ViewIds;
import app.util2.DensityUtils;

import org.json.JSONObject;

public class ScreenShareFragment extends ConfBaseFragment implements ZmfObserver {

    public ScalableViewContainer viewContainer;
    public ConfFragment confFragment;
    /**
     * Name of the last sharer passed to updateShare; it may be null, and it fills the stopped-by
     * hint.
     */
    public String mSharerName;
    public TextView mNameView;
    public TextView mHintView;
    public ViewGroup mRenderContainer;
    public MtcZmfVideoView mRenderView;

    public static ScreenShareFragment newInstance() {
        return new ScreenShareFragment();
    }

    @Override
    public int getLayoutId() {
        return ResourceIds2.fragment_screen_share;
    }

    @Override
    public void handleNotification(int msgId, JSONObject result) {
        // Only message 27 is handled, and only when its Render field matches the current render
        // id; the hint then updates if a sharer name is known, and is made visible only in full
        // screen.
        if (msgId == 27) {
            String render = result.optString("Render");
            if (TextUtils.equals(mRenderView.getRenderId(), render)) {
                mRenderContainer.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mSharerName)) {
                    mHintView.setText(getString(StringIds.conf_screen_share_stopped_by, mSharerName));
                    if (confInfo.isFullScreen() && mHintView.getVisibility() != View.VISIBLE) {
                        mHintView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so fields such as mSharerName persist while
        // views are found again in onViewCreated.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        confInfo.removeStateListener(mStateListener);
        Zmf.removeObserver(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The container is null until a view has been created.
        if (viewContainer != null) {
            viewContainer.resetScale();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewContainer = view.findViewById(ViewIds.scalable_container);
        mRenderView = view.findViewById(ViewIds.render_view);
        mRenderContainer = view.findViewById(ViewIds.render_container);
        mNameView = view.findViewById(ViewIds.name_text);
        mHintView = view.findViewById(ViewIds.hint_text);
        view.findViewById(ViewIds.click_area).setOnClickListener(this::onRenderViewClicked);
        attachConfFragment();
        confInfo.addStateListener(mStateListener);
        // Replays the current state with 0 as the old state, then full-screen, so the views match
        // the conference before any callback arrives.
        mStateListener.onInfoStateChanged(0, confInfo.getInfoState());
        mStateListener.onFullScreenChanged(confInfo.isFullScreen());
        viewContainer.setOnScalableViewClickListener(v -> onScalableClicked(v));
        applyContainerHeight(isFullScreen, viewMode);
        Zmf.addObserver(this);
    }

    private void onScalableClicked(ScalableViewContainer v) {
        toggleRecording();
    }

    private void onRenderViewClicked(View v) {
        toggleRecording();
    }

    public final void applyContainerHeight(boolean isFullScreen, int viewMode) {
        int height;
        if (isFullScreen) {
            // In full screen the height is viewMode less 8 dp in pixels: with 8 dp converting to
            // 16 px, viewMode 1000 gives 984. Otherwise both containers fill their parent.
            height = viewMode - DensityUtils.dp2px(requireContext(), 8.f);
        } else {
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ViewGroup.LayoutParams scalableParams = viewContainer.getLayoutParams();
        scalableParams.height = height;
        viewContainer.setLayoutParams(scalableParams);
        ViewGroup.LayoutParams renderParams = mRenderContainer.getLayoutParams();
        renderParams.height = height;
        mRenderContainer.setLayoutParams(renderParams);
    }

    public final void attachConfFragment() {
        // Requires the host to be a ConfActivity; confFragment stays null when the current
        // fragment is another type, and toggleRecording then does nothing.
        ConfBaseFragment fragment = ((ConfActivity) requireActivity()).getCurrentFragment();
        if (fragment instanceof ConfFragment) {
            confFragment = (ConfFragment) fragment;
        }
    }

    public final void toggleRecording() {
        if (confFragment != null) {
            confFragment.onRecordClicked();
        }
    }

    @Override
    public void setLayoutState(boolean isFullScreen, int viewMode) {
        super.setLayoutState(isFullScreen, viewMode);
        // Reapplies the container heights after the base class takes the new state.
        applyContainerHeight(isFullScreen, viewMode);
    }

    public final void updateShare(String renderId, String name) {
        // Does nothing when both the new and the current render id are empty.
        if (!TextUtils.isEmpty(renderId) || !TextUtils.isEmpty(mRenderView.getRenderId())) {
            mSharerName = name;
            // Trace: current id u1 and new id null give true, so the id is cleared, the hint
            // emptied and hidden and the container hidden; the same id again gives false and
            // leaves visibility as it is. A null name leaves the old name text in place.
            boolean notifyChange = !TextUtils.equals(mRenderView.getRenderId(), renderId);
            mRenderView.setRenderId(renderId);
            if (TextUtils.isEmpty(renderId)) {
                mHintView.setText("");
                mHintView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(name)) {
                mNameView.setText(getString(StringIds.conf_screen_share_by, name));
            }
            if (notifyChange) {
                mRenderContainer.setVisibility(TextUtils.isEmpty(renderId) ? View.GONE : View.VISIBLE);
            }
        }
    }

    public final ConfInfo.ConfStateListener mStateListener = new ConfInfo.ConfStateListener() {
        @Override
        public void onInfoStateChanged(int oldState, int newState) {
            // Share state is rechecked only on entering the finished state.
            if (ConfInfo.isFinishedState(newState)) {
                refreshSharingState();
            }
        }

        @Override
        public void onFullScreenChanged(boolean isFullScreen) {
            setHintVisible(isFullScreen);
        }

        @Override
        public void onSelfJoinedChanged(boolean isSelfJoined) {
            if (isSelfJoined) {
                // Own share is not rendered here; updateShare with null clears any remote render.
                if (isScreenShareBySelf()) {
                    updateShare(null, null);
                } else {
                    // The render id is the sharer's uid, and the name comes from the sharer's
                    // participant; it is null when that participant is not found.
                    ConfParticipant participant = findParticipant(getScreenShareUid());
                    updateShare(getScreenShareUid(), participant != null ? participant.getPerson().getDisplayName() : null);
                }
            } else {
                updateShare(null, null);
            }
        }
    };

    public void refreshSharingState() {
        // Passes whether any share uid is set, so the listener's argument means a share exists.
        boolean isSharing = !TextUtils.isEmpty(getScreenShareUid());
        mStateListener.onSelfJoinedChanged(isSharing);
    }

    public final void setHintVisible(boolean visible) {
        mHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final ConfParticipant findParticipant(String uid) {
        return confInfo.findParticipant(uid);
    }

    public final String getSelfUid() {
        return ConfManager.getInstance().getCurrentMemberId();
    }

    public final String getScreenShareUid() {
        return confInfo.getScreenShareUid();
    }

    public final boolean isScreenShareBySelf() {
        return confInfo.isScreenShareBySelf();
    }
}
