/*
 * Hosts two FlappyGame boards side by side: the left one is played locally through touches and a
 * timer, and the right one mirrors a peer by replaying events received as JSON. setEventSink
 * creates and wires both games and must come before any other call that uses them; onPause
 * attaches the views, loads and starts both games and starts a background thread that posts
 * tickRunnable to the main looper about every 12 ms. Events from the local game are serialized by
 * buildSyncJson and sent through sendRemoteKey under the "remote_key" extra, while incoming
 * messages reach setGameId and are dispatched into the right game. The paused and running flags
 * gate ticks, and onCreateGame tears everything down.
 */
package app.sprite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrimex.cyvabex.DeviceInfoKt;
import com.zenrimex.cyvabex.call.game.g.GameView;

import app.avatar.GameEvents;
import app.game2.GameEngine.GameState;
import app.game2.GameEvent;
import app.game2.GameHostBridge;
import app.game2.GameViewController;
import app.game2.TouchDownEvent;
import app.model.Item;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.res.ViewIds;
import app.util2.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GameController extends GameHostBridge {
    public final Context context;
    public final GameView leftView;
    public final GameView rightView;
    public final RelativeLayout leftLayout;
    public final RelativeLayout rightLayout;
    public final LinearLayout container;
    public final View pauseOverlay;
    public boolean paused;
    public Handler handler;
    /**
     * Volatile because the tick thread's loop reads it while the main thread clears it in
     * onCreateGame.
     */
    public volatile boolean running = true;
    public FlappyGame leftGame;
    public FlappyGame rightGame;
    public Thread thread;
    /**
     * Runs on the main thread. Only the left game is ticked; the right game advances only through
     * events handed to handleSyncEvent.
     */
    public Runnable tickRunnable = new Runnable() {
        public GameEvent tickEvent = new GameEvent("tick");

        @Override
        public void run() {
            if (!paused && running) {
                // The spawn check comes before the tick, and onNewColumn itself drops the event
                // outside phase 2.
                if (leftGame.shouldSpawnColumn()) {
                    leftGame.dispatchEvent(FlappyGame.createNewColumnEvent());
                }

                leftGame.dispatchEvent(tickEvent);
            }
        }
    };

    /**
     * Inflates the same layout once per side, forced left-to-right, and stores the identifiers in
     * extras; sendSyncEvent later reads "remote_key" from them.
     */
    public GameController(Context context, LinearLayout container) {
        this.context = context;
        this.container = container;
        RelativeLayout leftContainer = container.findViewById(ViewIds.leftGameContainer);
        RelativeLayout rightContainer = container.findViewById(ViewIds.rightGameContainer);
        LayoutInflater inflater = LayoutInflater.from(context);
        leftLayout = (RelativeLayout) inflater.inflate(ResourceIds2.gameLayout, null);
        // Left-to-right keeps the board unmirrored in right-to-left locales.
        leftLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        leftContainer.addView(leftLayout);
        leftView = (GameView) leftLayout.findViewById(ViewIds.gameView);
        pauseOverlay = leftLayout.findViewById(ViewIds.pauseOverlay);
        inflater = LayoutInflater.from(context);
        rightLayout = (RelativeLayout) inflater.inflate(ResourceIds2.gameLayout, null);
        rightLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        rightContainer.addView(rightLayout);
        rightView = (GameView) rightLayout.findViewById(ViewIds.gameView);
        handler = new Handler(Looper.getMainLooper());
        // The optional panel is shown only on wide screens.
        if (DensityUtils.isWideScreen(context)) {
            setVisible(true);
        }

        Bundle extras = new Bundle();
        setExtras(extras);
        extras = getExtras();
        extras.putString("sync_value", "sync_game_flappy_2015");
        extras = getExtras();
        extras.putString("game_id", "flappy_2015");
        extras = getExtras();
        extras.putString("remote_key", "flappy_game_key");
    }

    private void sendSyncEvent(GameEvent event) {
        sendSyncEvent(context, event);
    }

    private boolean onTouch(View view, MotionEvent event) {
        // Taps are ignored while the left game is disabled by pause. Masking the action strips the
        // pointer index bits, so only a primary down counts.
        if (leftGame.isEnabled()) {
            // Coordinates are passed as 0; onTouchDown does not use them.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                TouchDownEvent touchDownEvent = new TouchDownEvent(0.0f, 0.0f);
                leftGame.dispatchEvent(touchDownEvent);
                return true;
            }
        }

        return false;
    }

    private void onStartClick(View view) {
        startLeftGame();
    }

    private void onResumeClick(View view) {
        resume();
    }

    /**
     * Static accessors used by the tick thread's anonymous Runnable in onPause.
     */
    public static Handler getHandler(GameController controller) {
        return controller.handler;
    }

    public static FlappyGame getLeftGame(GameController controller) {
        return controller.leftGame;
    }

    public static boolean isPaused(GameController controller) {
        return controller.paused;
    }

    public static boolean isRunning(GameController controller) {
        return controller.running;
    }

    public static Runnable getTickRunnable(GameController controller) {
        return controller.tickRunnable;
    }

    /**
     * The event's own JSON is stored as a string under "sync_json", which handleSyncEvent reads
     * back on the receiving side. A JSONException is dropped and the fields added so far are still
     * returned.
     */
    public static String buildSyncJson(Context context, GameEvent event) {
        JSONObject json = buildBaseJson(context);

        try {
            json.put("action", "sync_event");
            String syncJson = event.toJson();
            json.put("sync_json", syncJson);
        } catch (JSONException e) {
        }

        return json.toString();
    }

    /**
     * setGameId ignores messages whose versionCode is missing or 0, so every outgoing message
     * starts from this base.
     */
    public static JSONObject buildBaseJson(Context context) {
        JSONObject json = new JSONObject();
        try {
            int versionCode = DeviceInfoKt.getVersionCode(context);
            json.put("versionCode", versionCode);
            json.put("platform", "android");
            return json;
        } catch (JSONException e) {
            return json;
        }
    }

    /**
     * Read on the receiving side by setGameId, which passes the score to notifyReady.
     */
    public static String buildScoreJson(Context context, int score) {
        JSONObject json = buildBaseJson(context);
        try {
            json.put("action", "update_score");
            json.put("score", score);
            return json.toString();
        } catch (JSONException e) {
            return json.toString();
        }
    }

    public void setupGame(FlappyGame game, boolean snapshot) {
        // Both boards use a fixed 1080 by 1080 space, which is the width and height that
        // FlappyGame reads back through getPositionX and getPositionY. Time 12 matches the tick
        // thread's period.
        game.setPosition(1080.0f, 1080.0f);
        game.setTime(12L);
        game.setEnabled(true);

        game.setBitmapSource(new ResourceBitmapCache(container.getContext()));
        // Only the local game forwards its events to the peer; the mirrored game never sends, so
        // replayed events are not echoed back.
        if (snapshot) {
            game.addEventListener(event -> sendSyncEvent(event));
        }

        game.addListener(new GameViewController(snapshot, this));
    }

    public void setupLayout(RelativeLayout layout, boolean enable, boolean red) {
        ImageView colorIcon = layout.findViewById(ViewIds.colorIcon);
        colorIcon.setImageResource(red ? ResourceIds.colorIconRed : ResourceIds.colorIconBlue);
        View selfMarker = layout.findViewById(ViewIds.selfMarker).findViewById(ViewIds.selfMarker);
        // INVISIBLE, so the marker keeps its space on the peer side.
        selfMarker.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        View startButton = layout.findViewById(ViewIds.startButton);
        // The touch and start handlers are attached only on the local side; the resume button is
        // wired on both.
        if (enable) {
            layout.setOnTouchListener((view1, event) -> onTouch(view1, event));
            startButton.setOnClickListener(view1 -> onStartClick(view1));
        }

        View resumeButton = layout.findViewById(ViewIds.resumeButton);
        resumeButton.setOnClickListener(view1 -> onResumeClick(view1));
        startButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public final void handleSyncEvent(JSONObject event) {
        // optString yields an empty string when "sync_json" is absent, and that goes straight to
        // GameEvents.parseEvent.
        String syncJson = event.optString("sync_json");
        GameEvent syncEvent = GameEvents.parseEvent(syncJson);
        rightGame.dispatchEvent(syncEvent);
    }

    /**
     * Repeated calls do nothing. Disabling the left game stops onTouch, and the paused flag stops
     * tickRunnable.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            leftGame.setEnabled(false);
            pauseOverlay.setVisibility(View.VISIBLE);
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            leftGame.setEnabled(true);
            pauseOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the "remote_key" stored in extras by the constructor as the destination for the
     * message.
     */
    public final void sendSyncEvent(Context context, GameEvent event) {
        Bundle extras = getExtras();
        String remoteKey = extras.getString("remote_key");
        String syncJson = buildSyncJson(context, event);
        sendRemoteKey(remoteKey, syncJson);
    }

    public final void startLeftGame() {
        // Load must come before start, because FlappyGame.onStart needs GameLoaded on the first
        // round.
        GameEvent event = new GameEvent("load");
        leftGame.dispatchEvent(event);
        event = new GameEvent("start");
        leftGame.dispatchEvent(event);
    }

    @Override
    public void onCreateGame() {
        // Clearing running ends the tick thread's loop after its current pass; clearing listeners
        // stops further sync sends, and the container is removed from its parent.
        running = false;
        leftGame.clearEventListeners();
        leftGame.clearListeners();
        leftGame.setBitmapSource(null);
        rightGame.clearEventListeners();
        rightGame.clearListeners();
        rightGame.setBitmapSource(null);
        ViewParent parent = container.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(container);
        }
    }

    @Override
    public void setGameId(String data) {
        try {
            JSONObject json = new JSONObject(data);
            int versionCode = json.optInt("versionCode");
            if (versionCode == 0) {
                return;
            }

            String action = json.optString("action");
            if ("update_score".equals(action)) {
                notifyReady(false, json.optInt("score"));
            } else if ("sync_event".equals(action)) {
                handleSyncEvent(json);
            }

        } catch (JSONException e) {
        }
    }

    @Override
    public void onResume() {
        // Pauses only while a round is in play, meaning phase 2 running or the crash animation;
        // the waiting phase and game over are left alone.
        if (leftGame.getState() == GameState.GameRunning && leftGame.getScore() == 2) {
            pause();
        } else if (leftGame.getState() == GameState.GameShowing) {
            pause();
        }

    }

    @Override
    public void onPause() {
        // Binds both views with fixed-height sizing, loads and starts both games, and starts the
        // tick thread only if none exists.
        GameView view = leftView;
        FlappyGame game = leftGame;
        GameView.SizeMode sizeMode = GameView.SizeMode.SizeModeFixedHeight;
        view.setGame(game, sizeMode);
        rightView.setGame(rightGame, sizeMode);
        startLeftGame();
        GameEvent event = new GameEvent("load");
        rightGame.dispatchEvent(event);
        event = new GameEvent("start");
        rightGame.dispatchEvent(event);
        if (thread == null) {
            thread = new Thread(new Runnable() {
                public long lastTick = 0L;

                @Override
                public void run() {
                    // Post a tick to the main thread about every 12 ms
                    while (isRunning(GameController.this)) {
                        long now = SystemClock.elapsedRealtime();
                        long previousTick = lastTick;
                        long elapsed = now - previousTick;
                        // The first pass, with lastTick still 0, posts at once; later passes sleep
                        // the rest of the period: 5 ms elapsed gives a 7 ms sleep. An interrupted
                        // sleep just posts early.
                        if (previousTick > 0L && elapsed < 12L) {
                            try {
                                Thread.sleep(12L - elapsed);
                            } catch (InterruptedException e) {
                            }
                        }

                        // Taken after the sleep so the next period is measured from this post.
                        lastTick = SystemClock.elapsedRealtime();
                        getHandler(GameController.this).post(getTickRunnable(GameController.this));
                    }

                }
            });
            thread.start();
        }

    }

    @Override
    public void setEventSink(Item item) {
        int myMaxScore;
        int peerMaxScore;
        // A null item means zero max scores and enabled false.
        if (item == null) {
            myMaxScore = 0;
            peerMaxScore = 0;
        } else {
            myMaxScore = item.count;
            peerMaxScore = item.size;
        }

        Bundle extras = getExtras();
        extras.putInt("peer_current_score", 0);
        extras = getExtras();
        extras.putInt("peer_max_score", peerMaxScore);
        extras = getExtras();
        extras.putInt("my_current_score", 0);
        extras = getExtras();
        extras.putInt("my_max_score", myMaxScore);
        // The left color is the opposite of enabled and the right color is enabled itself, so the
        // two boards always differ: enabled true gives a blue left board and a red right board.
        boolean enabled = item != null && item.enabled;
        leftGame = new FlappyGame(!enabled);
        rightGame = new FlappyGame(enabled);
        setupGame(leftGame, true);
        setupGame(rightGame, false);
        setupLayout(leftLayout, true, !enabled);
        setupLayout(rightLayout, false, enabled);
    }

    @Override
    public void setVisible(boolean b) {
        View panel = container.findViewById(ViewIds.optionalPanel);
        // GONE, so a hidden panel frees its space.
        panel.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the left game for true and the right game for false; getLayout below uses the same
     * convention.
     */
    public FlappyGame getGame(boolean left) {
        if (left) {
            return leftGame;
        } else {
            return rightGame;
        }
    }

    public RelativeLayout getLayout(boolean left) {
        if (left) {
            return leftLayout;
        } else {
            return rightLayout;
        }
    }
}
