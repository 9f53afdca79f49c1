/*
 * Screen side of the doodle call: the presenter reads the activity and bitmaps from it and pushes
 * call errors, sync state, face-mode, game and share results into it.
 */
package app.call.doodle;

import android.graphics.Bitmap;

import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.bean.JTCall;

import java.io.File;

import app.call.ladder.DoodleDelegateData;
import app.model.Item;

public interface DoodleView {

    void onRemoteVideoOn();

    void onRemoteVideoOff();

    CallActivity getActivity();

    void showCameraError();

    void setVideoVisible(boolean visible);

    void setLoading(boolean visible);

    void showImageShare(int surface);

    void setDoodleFile(File file);

    void updateLayout();

    void setDoodleBitmap(Bitmap bitmap);

    void onCameraReady();

    void clearCanvas();

    void onFaceModeStopped();

    void stopFaceMode();

    void setFaceModeSupport(boolean support, boolean landScape);

    void onSyncChanged(int code, String sessionId, String value);

    void applyRemoteDoodle(String key, String data);

    void onDoodleHidden();

    void hidePanels();

    void finishGame();

    void postWebGameMessage(String data);

    /**
     * The presenter passes the call id, peer id, display name, video-call flag, mode and call
     * stats, in that order.
     */
    void syncState(int surface, String key, String value, boolean add, int flag, DoodleDelegateData data);

    void stopSyncing();

    void stopDoodle();

    void onRecordFailed();

    void showSyncResult(int surface, String key, String value, boolean add, Item emoji);

    void showError(String text);

    void showToast(String text);

    void showCallError(JTCall call);

    void setSendingVideo(boolean preparing);

    boolean isShowing();

    /**
     * A false result makes toggleSharing switch doodle mode on in a video call.
     */
    boolean tryToggleOpen();

    void showFaceModeDialog();

    void refresh();

    /**
     * Sharing fails when this or getDoodleBitmap returns null, and drawOverlayOnBitmap recycles
     * the returned overlay.
     */
    Bitmap getOverlayBitmap();

    /**
     * This bitmap is drawn on in place and saved, so it needs to be mutable.
     */
    Bitmap getDoodleBitmap();

    void startWebGame(String url, String gameId, boolean landscape);

    void showHangupHint();

    void onImageShareStopped();
}
