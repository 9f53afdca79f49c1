/*
 * Runs the in-call doodle screen. It listens to call state, stream data, camera and media-engine
 * events and turns them into calls on an attached DoodleView, while DoodleModel holds the call,
 * render and sync state. attachView registers this object with the model, Zmf and CameraManager,
 * and unbind removes those registrations and any pending viewTask, so the two calls belong
 * together. Incoming keys are dispatched in onDataReceived, and sync work started here records a
 * flag in the model that syncPendingState later replays. Sharing is an RxJava chain that draws the
 * overlay and watermark onto the doodle bitmap and then either saves the result to files or builds
 * a share intent, with pendingShare blocking overlapping runs.
 */
package app.call.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.bean.GameBean;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.doodle.DoodleManager;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;

import account.NetworkTransformers;
import account.TripleHolder;
import account.ValuePair;

import account.store.AppSettings;

import org.greenrobot.eventbus.EventBus;

import app.cache.SingleEntryCache;
import imaging.BitmapSaver;
import app.call.ladder.DoodleDelegateData;
import app.call.ladder.MediaFiles;
import app.camera.CameraManager;
import app.config3.Description;
import notice.Icon;
import app.config3.Notice;
import app.errors.ErrorCodeException;
import app.event.CallStatusEvent;
import app.friend2.FriendNames;
import app.game.GameSyncKeys;
import app.group.CallController;
import app.group.MessageSender;
import app.image.GlideHelper;
import app.image.ImageLoader;
import app.lifecycle.LifecycleEvent;
import app.res.DimenRes;
import app.res.PluralIds;
import app.res.ResourceIds;
import app.res.ResourceIdsPrimary;
import app.res.StringIds;
import app.system.AppUtils;
import app.system.BitmapDecoder;
import app.system.BitmapUtil;
import app.system.MtcDelegate;
import util.CallUtils;
import app.util2.DensityUtils;
import app.util2.LogUtil;
import app.util2.MessageUtils;
import app.util2.MtcUserUtils;

import files.FileUtils;

import json.JsonSerializer;

import java.io.File;

import json.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import recording.QueuedEvent;

import imagekey.ImageTransform;

import share.ShareUtils;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.exceptions.Exceptions;

public class CallDoodlePresenter extends JTCall.CallListener implements DoodlePresenter, JTCall.StreamListener,
    ZmfObserver,
    CameraManager.CameraCallback {

    /**
     * Posted on MtcDelegate.mainHandler by onRemoteAction to refresh the view. unbind removes it,
     * so a delayed post still waiting is dropped.
     */
    public final Runnable viewTask = new Runnable() {
        @Override
        public void run() {
            view.refresh();
        }
    };

    /**
     * Final and bound to the call given to the constructor, so every state query and every message
     * sent goes through this one model.
     */
    public final DoodleModel doodleModel;
    /**
     * Null until attachView. Some handlers check for null, but others dereference it directly, so
     * those must only run after a view is attached.
     */
    public DoodleView view;

    /**
     * Set in doOnSubscribe and cleared in doFinally of the share chain. While it is true,
     * startShare returns at once.
     */
    public boolean pendingShare;
    /**
     * When false, onRemoteAction skips posting viewTask for retry-type actions, and it does
     * nothing else for them.
     */
    public boolean retryEnabled = true;

    public CallDoodlePresenter(JTCall call) {
        // Constructor
        this.doodleModel = new DoodleModel(call);
    }

    @Override
    public void setRetryEnabled(boolean enabled) {
        // Set retry enabled
        this.retryEnabled = enabled;
    }

    /**
     * Only newState and whether the call has ended are read. An ended call shows the hangup hint.
     * States below 8 show the face-mode dialog, state 8 also reports face mode stopped, and states
     * above 8 change nothing.
     */
    @Override
    public void onCallStateChanged(int oldState, int newState) {
        // On call state changed
        if (doodleModel.getCall().isEnded()) {
            view.showHangupHint();
        } else {
            if (newState < 8) {
                view.showFaceModeDialog();
            } else if (newState == 8) {
                view.showFaceModeDialog();
                view.onFaceModeStopped();
            }
        }
    }

    @Override
    public void sendSelfMessage() {
        // Send self message
        CallController.getInstance().dispatch(doodleModel.getCall(), -10, "self");
    }

    @Override
    public void onCameraChanged(boolean isFront) {
        // On camera changed
        if (view != null) {
            view.updateLayout();
        }
    }

    @Override
    public void onVideoChanged(boolean enabled) {
        // On video changed
        if (view != null) {
            view.setVideoVisible(enabled);
        }
    }

    /**
     * Only newMode is switched on. The first two codes clear and re-lay out the canvas, the third
     * shows the record-failed message and notifies the view, and the fourth only clears the
     * canvas. Any other value is ignored, as is a call made before a view is attached.
     */
    @Override
    public void onModeChanged(int mode, int oldMode, int newMode) {
        // On mode changed
        if (view == null) {
            return;
        }

        switch (newMode) {
            case 1668245094:
            case 1852992876:
                view.clearCanvas();
                view.updateLayout();
                break;

            case 1885434724:
                MessageUtils.showMessage(StringIds.recordFailed, ResourceIds.iconFailed);
                view.onRecordFailed();
                break;

            case 1886482291:
                view.clearCanvas();
                break;

            default:
                break;
        }
    }

    @Override
    public void onNetworkChanged(boolean positive) {
        // On network changed
        if (view == null) {
            return;
        }

        if (positive) {
            view.onRemoteVideoOn();
        } else {
            view.onRemoteVideoOff();
        }
    }

    /**
     * Source 1 makes buildShareSource choose buildGameShare, which saves files, instead of the
     * standard share intent.
     */
    @Override
    public void shareDoodle() {
        // Share doodle
        startShare(1);
    }

    @Override
    public int[] getVideoSize() {
        // Get video size
        return doodleModel.getVideoSize();
    }

    /**
     * The view is stored before any listener is registered, so callbacks that arrive during
     * registration already find it. The current state is then replayed as both old and new, so the
     * view shows the hint or dialog for the state the call is already in.
     */
    @Override
    public void attachView(DoodleView view) {
        // Attach view
        this.view = view;
        doodleModel.addCallListener(this);
        doodleModel.addStreamListener(this);
        Zmf.addObserver(this);
        CameraManager.INSTANCE.addCallback(this);
        onCallStateChanged(doodleModel.getState(), doodleModel.getState());

        if (doodleModel.getState() != 0) {
            isDoodleActive();
        }
    }

    @Override
    public void detachModel() {
        // Detach model
        doodleModel.release();
    }

    @Override
    public boolean isSessionActive() {
        // Check if session is active
        return doodleModel.isSessionActive();
    }

    @Override
    public void updateFlag(boolean flag) {
        // Update flag
        doodleModel.setDoodleMode(flag);
    }

    /**
     * Chain: the key and url pair is dropped when no view is attached, then paired with the image
     * size, loaded through Glide, and set on the view on the scheduler that applySchedulers
     * selects. Any error becomes an empty stream, so a failed load leaves the view unchanged.
     * view.getActivity() runs while the chain is built, so the filter does not cover a null view
     * at call time.
     */
    @Override
    public void onImageReceived(int id, String key, String url, boolean end) {
        // Load the received image and hand it to the view
        Observable.just(new TripleHolder(key, url))
                .filter(this::hasView)
                .map(this::buildGameRequest)
                .map(this::loadDoodleBitmap)
                .onErrorResumeWith(Observable.empty())
                .compose(NetworkTransformers.applySchedulers())
                .doOnNext(this::saveBitmapToView)
                .compose(view.getActivity().bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    @Override
    public String getPrimaryRenderId() {
        // Get primary render ID
        return doodleModel.getPrimaryRenderId();
    }

    @Override
    public void setMediaState(int state) {
        // Set media state
        doodleModel.setMediaState(state);
    }

    @Override
    public void setDelegateData(DoodleDelegateData data) {
        // Set doodle delegate data
        doodleModel.getCall().setStats(data);
    }

    @Override
    public boolean isSwapped() {
        // Check if swapped
        return doodleModel.isSwapped();
    }

    /**
     * Announces sync_doodle to the peer, shows the sync state locally, records sync flag 1, and
     * then lets syncPendingState replay anything the model holds.
     */
    @Override
    public void syncDoodleState() {
        // Sync doodle state
        GameSyncKeys.sendStartStream(doodleModel.getCallId(), "sync_doodle");
        view.syncState(doodleModel.getCallId(), doodleModel.getPeerId(),
                doodleModel.getDisplayName(), doodleModel.isVideoCall(),
                doodleModel.getMode(), doodleModel.getCall().getStats());
        doodleModel.addSyncFlag(1);
        syncPendingState();
    }

    @Override
    public String getSecondaryRenderId() {
        // Get secondary render ID
        return doodleModel.getSecondaryRenderId();
    }

    /**
     * Branches are tried in order and the first match wins: doodle sync, game sync, image sync,
     * then the three web-game keys. An unmatched key, or a call with no view, does nothing.
     */
    @Override
    public void onDataReceived(int id, String key, String value, boolean end) {
        // On data received
        if (view == null) {
            return;
        }

        if (GameSyncKeys.shouldSyncDoodle(key, value)) {
            if (DoodleManager.isDoodleType(key)) {
                view.applyRemoteDoodle(key, value);
            } else if ("doodle_state".equals(key)) {
                // Face-mode state is applied only in video calls. Malformed JSON is caught and
                // ignored, so a bad payload leaves the view as it was.
                if (doodleModel.isVideoCall()) {
                    try {
                        final JSONObject json = new JSONObject(value);
                        // For example, {"doodle_state_stop_face_mode":true} stops face mode.
                        // Otherwise
                        // {"doodle_state_support_face_mode":true,"large_surface":"remote"} becomes
                        // setFaceModeSupport(true, true), which is the payload sendSurfaceState
                        // builds when swapped. The opt methods read missing fields as false or
                        // empty.
                        if (json.optBoolean("doodle_state_stop_face_mode")) {
                            view.stopFaceMode();
                        } else {
                            final boolean go = json.optBoolean("doodle_state_support_face_mode");
                            final boolean flip = "remote".equals(json.optString("large_surface"));
                            view.setFaceModeSupport(go, flip);
                        }
                    } catch (JSONException e) {
                    }
                }
            } else if (GameSyncKeys.isStartKey(key)
                    && "sync_doodle".equals(value)) {
                // The peer started the doodle sync, so its state is mirrored here. Pending syncs
                // are replayed only when end is false.
                syncDoodleToRemote();
                if (!end) {
                    syncPendingState();
                }
            } else if (GameSyncKeys.isStopKey(key)
                    && "sync_doodle".equals(value)) {
                view.stopSyncing();
            }
        } else if (GameSyncKeys.shouldSyncGame(key, value)) {
            // An invitation is shown through sendDoodleMessage with its resolved value.
            // onSyncChanged still runs for every game-sync key, invitation or not.
            if (GameSyncKeys.shouldSyncInvitation(key, value)) {
                sendDoodleMessage(id, doodleModel.getPeerId(), GameSyncKeys.resolveSyncValue(key, value));
                if (!end) {
                    syncPendingState();
                }
            }
            view.onSyncChanged(id, key, value);
        } else if (GameSyncKeys.shouldSyncImage(key, value)) {
            if (GameSyncKeys.isStartKey(key)
                    && "sync_image_share".equals(value)) {
                syncImageShare();
                if (!end) {
                    syncPendingState();
                }
            } else if (GameSyncKeys.isStopKey(key) && "sync_image_share".equals(value)) {
                view.onImageShareStopped();
            }
        } else if ("key_request_show_web_game".equals(key)) {
            showWebGame(value);
        } else if ("key_result_finish_game".equals(key)) {
            view.finishGame();
        } else if ("key_web_game_send_message".equals(key)) {
            view.postWebGameMessage(value);
        }
    }

    @Override
    public boolean isVideoEnabled() {
        // Check if video is enabled
        return doodleModel.isVideoEnabled();
    }

    @Override
    public JTCall getCall() {
        // Get call
        return doodleModel.getCall();
    }

    /**
     * Undoes each registration made in attachView. It neither clears the view nor releases the
     * model; detachModel does the release.
     */
    @Override
    public void unbind() {
        // Unbind
        Zmf.removeObserver(this);
        CameraManager.INSTANCE.removeCallback(this);
        doodleModel.removeCallListener(this);
        doodleModel.removeStreamListener(this);
        MtcDelegate.mainHandler.removeCallbacks(viewTask);
    }

    /**
     * The local flag is cleared before the stop is sent to the peer.
     */
    @Override
    public void stopSyncDoodle() {
        // Stop sync doodle
        doodleModel.removeSyncFlag(1);
        GameSyncKeys.sendStopStream(doodleModel.getCallId(), "sync_doodle");
    }

    /**
     * Resolves the value from a null key and value. Unlike sendDoodleMessage, it shows the result
     * with add true and looks the cache up with false. Sync flag 2 is then recorded and replayed.
     */
    @Override
    public void shareFromDoodle() {
        // Share from doodle
        int id = doodleModel.getCallId();
        String scene = doodleModel.getPeerId();
        String value = GameSyncKeys.resolveSyncValue(null, null);
        view.showSyncResult(id, scene, value, true,
                SingleEntryCache.getInstance().find(value, scene, false));
        doodleModel.addSyncFlag(2);
        syncPendingState();
    }

    @Override
    public boolean isBlockedCall() {
        // Check if blocked call
        return doodleModel.isVideoCall();
    }

    @Override
    public void fetchFriend() {
        // Fetch friend
        MessageSender.loadFriend(doodleModel.getPeerId()).onErrorResumeWith(Observable.empty()).subscribe();
    }

    @Override
    public boolean isDoodleMode() {
        // Check if doodle mode
        return doodleModel.isDoodleMode();
    }

    /**
     * Ignored when inactive. The front flag picks the message and the flip value, and the message
     * is formatted with the preview text. save true shows that message and posts
     * CallStatusEvent(9) carrying the flip value; save false shows the not-supported error
     * instead.
     */
    @Override
    public void onNightVisionChanged(boolean active, boolean front, boolean save) {
        // On night vision changed
        if (!active) {
            return;
        }

        int message;
        String side;
        boolean flip;

        if (front) {
            message = StringIds.tipInfraredStart;
            side = view.getActivity().getString(StringIds.preview);
            flip = true;
        } else {
            message = StringIds.tipInfraredStartWithoutReversal;
            side = view.getActivity().getString(StringIds.preview);
            flip = false;
        }

        if (save) {
            MessageUtils.showInfoText(view.getActivity().getString(message, side));
            EventBus.getDefault().post(new CallStatusEvent(9).setEnabled(flip));
        } else {
            MessageUtils.showErrorText(view.getActivity().getString(
                    StringIds.tipInfraredNotSupport, side));
        }
    }

    @Override
    public boolean isSecondaryEnabled() {
        // Check if secondary enabled
        return view != null && view.isShowing();
    }

    /**
     * Sends {"doodle_state_stop_face_mode":true} under doodle_state, the form onDataReceived
     * handles by calling stopFaceMode.
     */
    @Override
    public void sendStopFaceMode() {
        // Send stop face mode
        final JSONObject json = new JSONObject();
        try {
            json.put("doodle_state_stop_face_mode", true);
        } catch (JSONException ignored) {
        }
        doodleModel.sendState("doodle_state", json.toString());
    }

    /**
     * Only type 27 is handled, and json must be non-null for it. The isRenderStarted check keeps
     * repeated notifications for this presenter's render from calling onRenderStarted again.
     */
    @Override
    public void handleNotification(int type, JSONObject json) {
        // Handle notification
        if (type == 27) {
            String renderId = json.optString("Render");
            if (doodleModel.isOwnRender(renderId) && !doodleModel.isRenderStarted()) {
                doodleModel.onRenderStarted();
            }
        }
    }

    @Override
    public boolean isSecondaryVisible() {
        // Check if secondary visible
        return doodleModel.isSecondaryVisible();
    }

    @Override
    public void sendStateMessage(String key, String value) {
        // Send state message
        doodleModel.sendState(key, value);
    }

    @Override
    public void onCameraOpened() {
        // On camera opened
        view.onCameraReady();
    }

    @Override
    public boolean saveScreenshot(String path) {
        // Save screenshot
        return doodleModel.saveScreenshot(path);
    }

    /**
     * With sync, the game is serialized to JSON under key_request_show_web_game, which showWebGame
     * parses on the receiving side. Progress is shown before the web game starts.
     */
    @Override
    public void startGame(GameBean game, boolean sync, boolean flip) {
        // Start game
        if (sync) {
            sendStateMessage("key_request_show_web_game", new JsonSerializer().toJson(game));
        }

        setProgressVisible(true);
        view.startWebGame(game.getGameUrl(), game.getGameId(), flip);
    }

    @Override
    public void onCameraError(int error) {
        // On camera error
        view.showCameraError();
    }

    /**
     * Flag 2 is handled alone and cleared only when its queued event exists. Otherwise flag 4 is
     * handled, then flag 1. For example, with flags 2 and 1 pending, one pass handles only 2 and
     * flag 1 waits for a later call.
     */
    @Override
    public void syncPendingState() {
        // Sync pending state
        if (view == null) {
            return;
        }

        if (doodleModel.hasPendingSync(2)) {
            QueuedEvent event = doodleModel.getPendingSync(2);
            if (event != null) {
                String scene = doodleModel.getPeerId();
                String value = GameSyncKeys.resolveSyncValue(event.getKey(), event.getValue());
                sendDoodleMessage(event.getId(), scene, value);
                doodleModel.clearPendingSync(2);
            }
        } else {
            if (doodleModel.hasPendingSync(4)) {
                syncImageShare();
                doodleModel.clearPendingSync(4);
            }

            if (doodleModel.hasPendingSync(1)) {
                syncDoodleToRemote();
                doodleModel.clearPendingSync(1);
            }
        }
    }

    /**
     * Panels are hidden first, whatever the action. "progress" covers -200 for the caller and -211
     * for anyone, and "retry" adds action 0. For example, a callee receiving -200 matches neither,
     * so it falls through to showCallError.
     */
    @Override
    public void onRemoteAction(int id, int action, String data) {
        // On remote action
        pauseView();

        boolean progress = (doodleModel.getCall().isCaller() && action == -200)
                || action == -211;
        boolean retry = progress || action == 0;

        if (retry) {
            if (retryEnabled) {
                // Progress actions refresh at once, and action 0 refreshes after 1000 ms.
                long delay = progress ? 0L : 1000L;
                MtcDelegate.mainHandler.postDelayed(viewTask, delay);
            }
        } else {
            if (action == -210) {
                view.showToast(view.getActivity().getString(StringIds.callToastHangUp));
            } else if (action == -209) {
                // Busy with id 8 shows the full call error; any other id shows the busy toast.
                if (id == 8) {
                    view.showCallError(doodleModel.getCall());
                } else {
                    view.showToast(view.getActivity().getString(StringIds.callRequestIsBusy));
                }
            } else if (action == -203 ||
                    action == -202) {
                // The quantity is 1, and the friend's formatted name fills the plural string.
                view.showError(view.getActivity().getResources().getQuantityString(PluralIds.canNotCall, 1, FriendNames.format(getCall().getFriend())));
            } else if (action == -100) {
                view.showError("对方账号异常，无法发起通话。请注意保护您的财产和个人信息安全，谨防诈骗。");
            } else {
                view.showCallError(doodleModel.getCall());
            }
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Set doodle progress visible
        if (view != null) {
            view.setLoading(visible);
        }
    }

    @Override
    public void onInCallChanged(boolean inCall) {
        // On in call changed
        if (view == null) {
            return;
        }

        if (inCall) {
            view.updateLayout();
        } else {
            view.onDoodleHidden();
        }
    }

    /**
     * Runs only in state 8, or for the callee in a state below 8. In a voice call only the view
     * toggles. In a video call, an active doodle mode is turned off without asking the view;
     * otherwise tryToggleOpen is asked first, and doodle mode turns on only if it returns false.
     */
    @Override
    public void toggleSharing() {
        // Toggle sharing
        if (!((doodleModel.getState() == 8
                || (!doodleModel.getCall().isCaller() && doodleModel.getState() < 8)))) {
            return;
        }

        if (!doodleModel.isVideoCall()) {
            view.tryToggleOpen();
        } else if (doodleModel.isDoodleMode() || !view.tryToggleOpen()) {
            doodleModel.setDoodleMode(!doodleModel.isDoodleMode());
        }
    }

    @Override
    public void onSendingVideoChanged(boolean sending) {
        // On sending video changed
        view.setSendingVideo(sending);
    }

    @Override
    public boolean isPrimaryVisible() {
        // Check if primary visible
        return doodleModel.isPrimaryVisible();
    }

    /**
     * The surface is updated only when CallUtils.isAllowed passes for the activity.
     */
    @Override
    public void updateSurface() {
        // Update surface
        if (CallUtils.isAllowed(view.getActivity())) {
            doodleModel.updateSurface(view.getActivity());
        }
    }

    @Override
    public boolean isLayoutReady() {
        // Check if layout is ready
        return doodleModel.isLayoutReady();
    }

    /**
     * The model gets the first chance to handle back. Otherwise, with no active session, the check
     * failing, and the tip due, the tip is marked shown before the dialog opens, and back is
     * consumed.
     */
    @Override
    public boolean shouldInterceptBack() {
        // Should intercept back
        if (doodleModel.handleBack()) {
            return true;
        }

        if (!isSessionActive()
                && !CallUtils.isAllowed(view.getActivity())
                && AppSettings.shouldShowTip()) {
            AppSettings.markTipShown();
            DialogUtils.showTipDialog(view.getActivity());
            return true;
        }

        return false;
    }

    @Override
    public void onRefreshNeeded() {
        // On refresh needed
        if (view != null) {
            view.onFaceModeStopped();
        }
    }

    /**
     * Each remote-driven display change calls this first, so open panels are hidden before new
     * content appears. It needs an attached view.
     */
    public void pauseView() {
        view.hidePanels();
    }

    /**
     * Removes sync flag 2 from the model.
     */
    @Override
    public void markSyncing() {
        doodleModel.removeSyncFlag(2);
    }

    /**
     * Shows the same sync state as syncDoodleState but sends no start message and records no flag.
     * It is used when the peer started the sync or when a pending sync is replayed.
     */
    public void syncDoodleToRemote() {
        pauseView();
        view.syncState(doodleModel.getCallId(), doodleModel.getPeerId(),
                doodleModel.getDisplayName(), doodleModel.isVideoCall(),
                doodleModel.getMode(), doodleModel.getCall().getStats());
    }

    public boolean isDoodleActive() {
        // Check if doodle active
        return doodleModel.isDoodleActive();
    }

    /**
     * Starts the image-share stream, shows it, then records flag 4. stopSyncImage undoes these in
     * reverse order.
     */
    @Override
    public void shareImage() {
        GameSyncKeys.sendStartStream(doodleModel.getCallId(), "sync_image_share");
        view.showImageShare(doodleModel.getCallId());
        doodleModel.addSyncFlag(4);
    }

    @Override
    public void stopSyncImage() {
        doodleModel.removeSyncFlag(4);
        GameSyncKeys.sendStopStream(doodleModel.getCallId(), "sync_image_share");
    }

    public void syncImageShare() {
        pauseView();
        view.showImageShare(doodleModel.getCallId());
    }

    /**
     * Errors are logged and then replaced by FALSE, so subscribe() without an error handler never
     * receives them. An exception thrown inside buildShareSource becomes such an error. doFinally
     * clears pendingShare and stops the doodle on success and failure alike.
     */
    public final void startShare(int source) {
        if (pendingShare || view == null) {
            return;
        }

        Observable.just(source)
                .flatMap(this::buildShareSource)
                .doOnError(CallDoodlePresenter::logShareFailure)
                .onErrorReturnItem(Boolean.FALSE)
                .doOnSubscribe(this::markShared)
                .doFinally(this::resetShare)
                .subscribe();
    }

    private void markShared(Disposable d) {
        pendingShare = true;
    }

    private void resetShare() {
        pendingShare = false;
        if (view != null) {
            view.stopDoodle();
        }
    }

    /**
     * Both bitmaps are required, or the chain fails with an ErrorCodeException. Source 1 saves
     * through buildGameShare. Any other source builds a share intent whose scene is "cvid" for a
     * video call and "cvod" otherwise.
     */
    private ObservableSource buildShareSource(Integer source) {
        Bitmap bg = view.getDoodleBitmap();
        Bitmap overlay = view.getOverlayBitmap();
        if (bg == null || overlay == null) {
            throw Exceptions.propagate(new ErrorCodeException("empty doodle bitmap"));
        }

        if (source == 1) {
            return buildGameShare(view, doodleModel, bg, overlay);
        }

        String scene = doodleModel.isVideoCall()
                ? "cvid"
                : "cvod";
        return buildStandardShare(view.getActivity(), bg, overlay, scene);
    }

    /**
     * Draws in place, so target must be mutable, as Canvas requires. The overlay is shifted by
     * half the difference between the screen's long and short sides. For example, on a 1080x2340
     * screen, offset = -(2340-1080)/2 = -630, so it moves 630 px left at rotation 0 or 180, or up
     * at 90 or 270. The overlay is recycled after drawing, and the watermark is drawn at
     * bottom-left within the dimension margins.
     */
    public static void drawOverlayOnBitmap(Context context, Bitmap target, Bitmap overlay) {
        Canvas canvas = new Canvas(target);

        Display display = ContextCompat.getDisplayOrDefault(context);
        int rotation = display.getRotation();

        DisplayMetrics metrics = AppUtils.getDisplayMetrics(context);
        int small;
        int large;
        if (metrics.widthPixels > metrics.heightPixels) {
            small = metrics.heightPixels;
            large = metrics.widthPixels;
        } else {
            small = metrics.widthPixels;
            large = metrics.heightPixels;
        }
        int offset = -(large - small) / 2;

        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                canvas.drawBitmap(overlay, offset, 0, null);
                break;

            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                canvas.drawBitmap(overlay, 0, offset, null);
                break;
        }

        overlay.recycle();
        Bitmap watermark = BitmapDecoder.decodeResource(context.getResources(), ResourceIds.watermark);
        canvas.drawBitmap(watermark,
                context.getResources().getDimensionPixelOffset(DimenRes.doodleMarkMarginLeft),
                target.getHeight() - watermark.getHeight()
                        - context.getResources().getDimensionPixelOffset(DimenRes.doodleMarkMarginBottom),
                null);
    }

    /**
     * Unpacks a (Context, target, overlay) triple so the drawing can be used as a method reference
     * in doOnNext.
     */
    public static void drawOverlayTriple(TripleHolder holder) {
        drawOverlayOnBitmap((Context) holder.getFirst(), (Bitmap) holder.getSecond(), (Bitmap) holder.getThird());
    }

    /**
     * Drawing runs on the io scheduler, and the composed background becomes the notice image of
     * the share intent.
     */
    public static Observable buildStandardShare(Context context,
                                                Bitmap background,
                                                Bitmap overlay,
                                                String scene) {
        return Observable.just(new TripleHolder(context, background, overlay))
                .observeOn(account.Schedulers.io())
                .doOnNext(CallDoodlePresenter::drawOverlayTriple)
                .flatMap(triple -> buildNoticeShare(scene, triple));
    }

    /**
     * Builds a type-3 notice whose description uses the default title and the scene-formatted
     * title, with the composed bitmap as its secondary image.
     */
    public static ObservableSource buildNoticeShare(String scene, TripleHolder triple) {
        Notice notice = new Notice.NoticeBuilder(3,
                new Description.DescriptionBuilder(Description.defaultTitle(),
                        Description.formatTitle(scene)).build())
                .withIcon(new Icon.IconBuilder()
                        .withSecondaryImage((Bitmap) triple.getSecond())
                        .build())
                .build();
        return ShareUtils.prepareShareIntent((Context) triple.getFirst(), notice);
    }

    /**
     * Saves the file on io, returns to the main thread, zips the file with the single (view,
     * model) holder, records the file, and emits TRUE. On failure the save-failed message is
     * shown, and the error still reaches startShare's handlers.
     */
    public static Observable buildGameShare(DoodleView view,
                                            DoodleModel model,
                                            Bitmap background,
                                            Bitmap overlay) {
        return Observable.just(new TripleHolder(view, background, overlay))
                .observeOn(account.Schedulers.io())
                .map(CallDoodlePresenter::saveDoodleImage)
                .observeOn(account.Schedulers.mainThread())
                .zipWith(Observable.just(new TripleHolder(view, model)),
                        (imageFile, holder) -> new TripleHolder(imageFile, holder))
                .doOnNext(CallDoodlePresenter::saveDoodleFile)
                .doOnError(new ValuePair(view.getActivity()) {
                    public void onError(Throwable error) {
                        MessageUtils.showError(StringIds.doodleSaveFailed);
                    }
                })
                .map(CallDoodlePresenter::alwaysTrue);
    }

    /**
     * Gives the game share a TRUE result, matching the FALSE that startShare uses on error.
     */
    public static Boolean alwaysTrue(TripleHolder triple) {
        return Boolean.TRUE;
    }

    /**
     * The image is already written by now. Only a valid peer gets the file set on the view, a
     * "doodle" favourite queued with the display name, and a success message; otherwise a warning
     * is shown.
     */
    public static void saveDoodleFile(TripleHolder data) {
        DoodleView view = (DoodleView) ((TripleHolder) data.getSecond()).getFirst();
        DoodleModel model = (DoodleModel) ((TripleHolder) data.getSecond()).getSecond();
        if (MtcUserUtils.isValidUser(model.getPeerId())) {
            File file = (File) data.getFirst();
            view.setDoodleFile(MediaFiles.toJsonFile(file));
            MediaFiles.enqueueFavorite(model.getPeerId(),
                    "doodle",
                    file.getAbsolutePath(), null, model.getDisplayName());
            MessageUtils.showMessage(StringIds.doodleSaved,
                    DensityUtils.resolveAttribute(view.getActivity(),
                            ResourceIdsPrimary.iconSuccess));
        } else {
            MessageUtils.showMessage(StringIds.doodleSaveNotAllowed, ResourceIds.iconWarning);
        }
    }

    /**
     * The order matters. The plain background is saved to the base file first, then the overlay is
     * drawn onto the same bitmap and saved to the main path, and finally that file is copied to
     * the derived thumbnail path. Drawing earlier would overwrite the plain copy. A failed save
     * throws, and nothing after it runs.
     */
    public static File saveDoodleImage(TripleHolder data) {
        final CallActivity activity = ((DoodleView) data.getFirst()).getActivity();
        final Bitmap background = (Bitmap) data.getSecond();
        final File original = new File(MediaFiles.newDoodlePath(activity));
        if (!BitmapSaver.save(background, MediaFiles.toBaseFile(original))) {
            throw Exceptions.propagate(new ErrorCodeException("save doodle bg fail"));
        }

        drawOverlayOnBitmap(activity, background, (Bitmap) data.getThird());

        if (!BitmapSaver.save(background, original)) {
            throw Exceptions.propagate(new ErrorCodeException("save doodle image fail"));
        }

        File thumbnail = new File(FileUtils.derivePath(original.getAbsolutePath(), true));
        FileUtils.copy(original, thumbnail);

        return original;
    }

    private boolean hasView(TripleHolder data) {
        return view != null;
    }

    /**
     * Turns (key, url) into (key, url, size), where size supplies the width and height for
     * loadDoodleBitmap's override.
     */
    private TripleHolder buildGameRequest(TripleHolder data) {
        int[] size = BitmapUtil.getImageSize(view.getActivity(), (String) data.getSecond());
        return new TripleHolder((String) data.getFirst(), (String) data.getSecond(), size);
    }

    /**
     * The key is the Glide signature, so the same url with another key does not reuse the cached
     * bitmap. The image is scaled to the measured size and center-cropped.
     */
    private Bitmap loadDoodleBitmap(TripleHolder data) {
        return ImageLoader.getBitmap(GlideHelper.withActivity(view.getActivity()).asBitmap()
                .signature(new ImageTransform(data.getFirst()))
                .override(((int[]) data.getThird())[0], ((int[]) data.getThird())[1]).centerCrop()
                .load((String) data.getSecond()));
    }

    private void saveBitmapToView(Bitmap bitmap) {
        view.setDoodleBitmap(bitmap);
    }

    public static void logShareFailure(Throwable error) {
        LogUtil.errorWithThrowable("CallPresenter", "share doodle fail", error);
    }

    /**
     * Each click flips the swapped flag, which sendSurfaceState reports as large_surface.
     */
    private void onShareToggle(View v) {
        doodleModel.setSwapped(!doodleModel.isSwapped());
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this::onShareToggle;
    }

    /**
     * Shows the result with add false and a cache lookup flag of true, the opposite of
     * shareFromDoodle.
     */
    public void sendDoodleMessage(int id, String scene, String value) {
        pauseView();
        view.showSyncResult(id, scene, value, false,
                SingleEntryCache.getInstance().find(value, scene, true));
    }

    /**
     * For example, when swapped it sends
     * {"large_surface":"remote","small_surface":"local","doodle_state_support_face_mode":true},
     * which onDataReceived turns into setFaceModeSupport(true, true).
     */
    @Override
    public void sendSurfaceState() {
        final JSONObject json = new JSONObject();
        try {
            if (doodleModel.isSwapped()) {
                json.put("large_surface", "remote");
                json.put("small_surface", "local");
            } else {
                json.put("large_surface", "local");
                json.put("small_surface", "remote");
            }
            json.put("doodle_state_support_face_mode", true);
        } catch (JSONException ignored) {
        }

        doodleModel.sendState("doodle_state", json.toString());
    }

    @Override
    public void storeState(String key, String value) {
        doodleModel.storeState(key, value);
    }

    @Override
    public void setSharingEnabled(boolean enabled) {
        doodleModel.setSwapped(enabled);
    }

    @Override
    public void setDoodleEnabled(boolean enabled) {
        doodleModel.setDoodleEnabled(enabled);
    }

    /**
     * Unparsable data, which gives a null game, is ignored. Unlike startGame, it sends nothing
     * back and always starts with the last argument false.
     */
    @Override
    public void showWebGame(String data) {
        GameBean game = JsonParser.fromJson(data, GameBean.class);
        if (game != null) {
            pauseView();
            setProgressVisible(true);
            view.startWebGame(game.getGameUrl(), game.getGameId(), false);
        }
    }
}
