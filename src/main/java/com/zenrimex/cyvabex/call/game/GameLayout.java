/*
 * Hosts a two-player game inside a call: the layout inflates score, avatar and surface views,
 * attaches itself to a caller-supplied container in showGame, and creates a GameHostBridge session
 * that reports scores and remote keys back through GameHostListener. Scores and sync keys live in
 * the session's extras bundle, so the score views and releaseGame read from there. Everything the
 * layout needs done outside itself is sent as a named event with string arguments to the
 * EventListener, so setEventReceiver should come before showGame or those events are dropped.
 * handleEvent routes incoming peer messages, and stop or releaseGame tear the session down.
 */
package com.zenrimex.cyvabex.call.game;

import app.avatar.AvatarStyle;
import app.avatar.GameEvents;
import app.game2.GameHostBridge;
import app.game2.GameHostListener;
import recyclerview.insets.WindowInsetsHelper;
import app.model.Item;
import app.res.R;
import app.util2.DensityUtils;

import android.app.Activity;
import android.os.BaseBundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvabex.view.CircleButton;

public class GameLayout extends RelativeLayout implements GameHostListener {

    public TextView mMyScoreView;
    public TextView mPeerScoreView;
    public TextView mMyMaxScoreView;
    public TextView mPeerMaxScoreView;
    public ImageView mMyImageView;
    public ImageView mPeerImageView;
    public RelativeLayout mPeerSurface;
    public RelativeLayout mMySurface;
    public View mControlsView;
    public CircleButton mHideButton;

    public String mGameName;
    public String mMyUri;
    public String mPeerUri;
    public ViewGroup mContainer;
    /**
     * Null whenever no game runs; isPlaying, resume, handleEvent and stop all branch on it, and
     * releaseGame sets it back to null.
     */
    public GameHostBridge mGameSession;
    public EventListener mEventListener;
    /**
     * Receives the final maximum scores when the session is released, as count for this side and
     * size for the peer.
     */
    public Item mGameRecord;
    /**
     * True when this side joined through an invitation; a receiver sends no invitation of its own
     * and ignores incoming game_invitation messages.
     */
    public boolean mIsReceiver;

    public GameLayout(Activity activity) {
        this(activity, null);
    }

    public GameLayout(Activity activity, AttributeSet attrs) {
        this(activity, attrs, 0);
    }

    /**
     * All view fields are assigned here through initViews, so they are non-null once construction
     * returns.
     */
    public GameLayout(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);
        initViews(activity);
    }

    public final void initViews(Activity activity) {
        // attachToRoot is true, so the layout's children become direct children of this view and
        // findViewById below can find them.
        LayoutInflater.from(activity).inflate(R.layout.layout_game_view_v3, this, true);

        mMyScoreView = (TextView) findViewById(R.id.current_mine_score);
        mPeerScoreView = (TextView) findViewById(R.id.current_peer_score);
        mMyMaxScoreView = (TextView) findViewById(R.id.max_mine_score);
        mPeerMaxScoreView = (TextView) findViewById(R.id.max_peer_score);
        mMyImageView = (ImageView)findViewById(R.id.img_mine);
        mPeerImageView = (ImageView)findViewById(R.id.img_peer);
        mPeerSurface = (RelativeLayout) findViewById(R.id.peer_game_surface_view);
        mMySurface = (RelativeLayout) findViewById(R.id.mine_game_surface_view);
        mControlsView = findViewById(R.id.game_controls_view);
        mHideButton = (CircleButton) findViewById(R.id.btnv_game_hide);
        // The hide button only asks the listener with request_hide; the host decides whether to
        // call stop.
        mHideButton.setOnClickListener(this::onHideClick);
        styleButton(mHideButton, R.drawable.ic_call_game_hide);

        WindowInsetsHelper.applyPadding(mControlsView, true, true, true, false);
    }

    /**
     * Teardown order matters: the sync stop key is read from the session before releaseGame drops
     * the session, then the container is emptied, which also detaches this view, and finally
     * "hidden" is reported.
     */
    public void stop() {
        if (mGameSession != null) {
            // Bundle.getString returns null when no sync_value was put, in which case the stop
            // event carries a null argument.
            String syncKey= mGameSession.getExtras().getString("sync_value");
            notifyEvent("layer_sync_stop", syncKey);
        }
        releaseGame();
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        notifyEvent("hidden");
    }

    /**
     * Does nothing without a session; otherwise it wakes the session paused by showGame and
     * reapplies the peer view for the current orientation.
     */
    public void resume() {
        if (mGameSession != null) {
            mGameSession.onResume();
            setPeerView(DensityUtils.isPortrait(getContext()));
        }
    }

    /**
     * Returns true when the message was consumed. For example, "sync_stop_key" with value "x"
     * while the session's sync_value is "x" emits request_hide and returns true, but with no
     * session it returns false. Any key that matches none of the fixed names is compared with the
     * session's remote_key and, on a match, its value becomes the game id.
     */
    public boolean handleEvent(String key, String value) {
        if ("game_invitation".equals(key)) {
            // A game_invitation is always reported as consumed, but it only raises an invitation
            // when this side did not receive the game, is not already playing, and the value names
            // a flappy game.
            if (!mIsReceiver && mGameSession == null) {
                if (GameEvents.isFlappyGame(value)) {
                    notifyEvent("invitation", value);
                }
            }
        } else if (isSyncStartKey(key)) {
            // A null id from toGameId means the value names no known game, so the message is
            // handed back to the caller.
            String gameName = GameEvents.toGameId(value);
            if (gameName != null) {
                notifyEvent("invitation", gameName);
            } else {
                return false;
            }
        } else if (isSyncStopKey(key)) {
            if (mGameSession != null && TextUtils.equals(mGameSession.getExtras().getString("sync_value"), value)) {
                notifyEvent("request_hide");
            } else {
                return false;
            }
        } else {
            if (mGameSession != null && TextUtils.equals(mGameSession.getExtras().getString("remote_key"), key)) {
                mGameSession.setGameId(value);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Setting the same uri again does nothing. The uri is saved for the next showGame and also
     * pushed into a live session's extras, while the peer avatar is bound only in showGame.
     */
    public void setGamePeerStart(String uri) {
        if (TextUtils.equals(uri, mPeerUri)) {
            return;
        }
        mPeerUri = uri;
        if (mGameSession != null) {
            mGameSession.getExtras().putString("peer_uri", uri);
        }
    }

    public void setMySurfaceBackgroundColor(int bgColor) {
        mMySurface.setBackgroundColor(bgColor);
    }

    public void setPeerSurfaceBackgroundColor(int bgColor) {
        mPeerSurface.setBackgroundColor(bgColor);
    }

    public void setEventReceiver(EventListener eventListener) {
        mEventListener = eventListener;
    }

    public boolean isPlaying() {
        return mGameSession != null;
    }

    /**
     * A previous session is released first so its scores reach its record. The view is then added
     * to the container, so it must not already have a parent; Android throws IllegalStateException
     * otherwise, and stop is what removes it.
     */
    public void showGame(String gameName, String uri, ViewGroup container, Item item, boolean receiver) {
        releaseGame();
        mGameName = gameName;
        mMyUri = uri;
        mContainer = container;
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContainer.setVisibility(VISIBLE);
        AvatarStyle.bindAvatar(mMyImageView, mMyUri);
        AvatarStyle.bindAvatar(mPeerImageView, mPeerUri);
        mIsReceiver = receiver;
        if (!mIsReceiver) {
            // Only the inviter starts a layer sync, with "sync_game_flappy_2015" for flappy_2015
            // and a null argument for any other game, and then streams a game_invitation carrying
            // the game name, which the peer's handleEvent receives.
            notifyEvent("layer_sync_start", "flappy_2015".equals(mGameName) ? "sync_game_flappy_2015" : null);
            notifyEvent("send_stream_data", "game_invitation", mGameName);
        }
        // The new session reports back to this layout through setListener and is paused straight
        // away, so play begins only when resume is called.
        mGameSession = GameEvents.inflateGameView(getContext(), mGameName, this);
        mGameSession.setListener(this);
        mGameSession.getExtras().putString("peer_uri", mPeerUri);
        mGameSession.setEventSink(item);
        mGameSession.onPause();
        mGameRecord = item;
        setPeerView(DensityUtils.isPortrait(getContext()));
        notifyEvent("shown");
    }

    public ViewGroup getPeerSurfaceView() {
        return mPeerSurface;
    }

    public ViewGroup getMySurfaceView() {
        return mMySurface;
    }

    @Override
    public void onMaxScore(String uri, int score) {
        notifyEvent("send_update_score", uri, String.valueOf(score));
    }

    @Override
    public void onReady(boolean isMine, int score) {
        BaseBundle args = mGameSession.getExtras();
        if (isMine) {
            args.putInt("my_current_score", score);
            if (score > args.getInt("my_max_score")) {
                args.putInt("my_max_score", score);
            }
        } else {
            args.putInt("peer_current_score", score);
            if (score > args.getInt("peer_max_score")) {
                args.putInt("peer_max_score", score);
            }
        }
        updateScoreViews();
    }

    @Override
    public void onRemoteKey(String key, String value) {
        notifyEvent("send_stream_data", key, value);
    }

    /**
     * Reads all four scores from the session extras, so it must only be called while a session
     * exists.
     */
    public final void updateScoreViews() {
        BaseBundle args = mGameSession.getExtras();
        mMyScoreView.setText(String.valueOf(args.getInt("my_current_score")));
        mPeerScoreView.setText(String.valueOf(args.getInt("peer_current_score")));
        mMyMaxScoreView.setText(String.valueOf(args.getInt("my_max_score")));
        mPeerMaxScoreView.setText(String.valueOf(args.getInt("peer_max_score")));
    }

    /**
     * Copies both maximum scores into the record before calling onCreateGame and dropping the
     * session, and is a no-op when no session exists.
     */
    public final void releaseGame() {
        if (mGameSession != null) {
            if (mGameRecord != null) {
                mGameRecord.count = mGameSession.getExtras().getInt("my_max_score");
                mGameRecord.size = mGameSession.getExtras().getInt("peer_max_score");
            }
            mGameSession.onCreateGame();
            mGameSession = null;
        }
    }

    /**
     * Requires a live session; resume checks for one, and showGame calls this only after creating
     * one.
     */
    public void setPeerView(boolean isPortrait) {
        mGameSession.setVisible(isPortrait);
    }

    /**
     * With no listener set, the event is silently dropped.
     */
    public final void notifyEvent(String name, String... args) {
        if (mEventListener != null) {
            mEventListener.onEvent(name, args);
        }
    }

    public final void styleButton(CircleButton button, int image) {
        button.setNormalStroke(2, ContextCompat.getColor(getContext(), R.color.game_button_border));
        button.setPressedStroke(2, ContextCompat.getColor(getContext(), R.color.game_button_border_pressed));
        button.setBackgroundNormalColor(ContextCompat.getColor(getContext(), R.color.game_button_bg_normal));
        button.setBackgroundPressedColor(ContextCompat.getColor(getContext(), R.color.game_button_bg_pressed));
        button.setBackgroundSelectedColor(ContextCompat.getColor(getContext(), R.color.game_button_bg_selected));
        button.setBackgroundDisabledColor(ContextCompat.getColor(getContext(), R.color.game_button_bg_disabled));
        button.setImageResource(image);
    }

    private  void onHideClick(View v) {
        notifyEvent("request_hide");
    }

    public static boolean isSyncStartKey(String key) {
        return "sync_start_key".equals(key);
    }

    public static boolean isSyncStopKey(String key) {
        return "sync_stop_key".equals(key);
    }

    public interface EventListener {
        /**
         * args may be empty, as with "shown" and "hidden".
         */
        void onEvent(String name, String... args);
    }
}
