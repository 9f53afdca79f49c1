/*
 * Contract for the in-call doodle presenter, adding doodle, sync, share and web-game actions to
 * the video-state callbacks. In the shown implementation, attachView must precede the calls that
 * use the view, unbind undoes its listener registrations, and detachModel releases the model
 * separately.
 */
package app.call.doodle;

import android.view.View;

import com.zenrimex.cyvabex.bean.GameBean;
import com.zenrimex.cyvabex.call.bean.JTCall;
import com.zenrimex.cyvabex.call.video.CallVideoManager;

import app.call.ladder.DoodleDelegateData;

public interface DoodlePresenter extends CallVideoManager.VideoState {

    void setRetryEnabled(boolean retryEnabled);

    void sendSelfMessage();

    void shareDoodle();

    void attachView(DoodleView view);

    void detachModel();

    boolean isSessionActive();

    void updateFlag(boolean flag);

    void setMediaState(int newState);

    void setDelegateData(DoodleDelegateData stats);

    void syncDoodleState();

    JTCall getCall();

    void unbind();

    void stopSyncDoodle();

    void shareFromDoodle();

    void fetchFriend();

    boolean isDoodleMode();

    void sendStopFaceMode();

    void sendStateMessage(String key, String value);

    /**
     * With sync true, the game is also sent to the peer. The last flag is passed to the view's
     * startWebGame.
     */
    void startGame(GameBean game, boolean sync, boolean local);

    void syncPendingState();

    void setProgressVisible(boolean visible);

    void toggleSharing();

    void updateSurface();

    boolean shouldInterceptBack();

    View.OnClickListener getClickListener();

    void sendSurfaceState();

    /**
     * The shown implementation removes sync flag 2 here.
     */
    void markSyncing();

    void shareImage();

    void stopSyncImage();

    void showWebGame(String data);

    void storeState(String key, String value);

    void setDoodleEnabled(boolean enabled);

    void setSharingEnabled(boolean enabled);

}
