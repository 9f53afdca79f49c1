/*
 * Keeps one reporter per app id in a static map and sends scores for that id. Each report
 * registers a notify callback and passes its cookie to the score update. When the callback fires,
 * it removes itself by that cookie.
 */
package app.gamescore;

import com.cyvabex.cloud.lemon.MtcGame;
import com.cyvabex.ui.MtcNotify;

import java.util.HashMap;

/**
 * Keeps one shared instance per app id.
 */
public class GameScoreReporter {

    public static final HashMap cache = new HashMap();
    public final String appId;

    public GameScoreReporter(String appId) {
        this.appId = appId;
    }

    public static GameScoreReporter getInstance(String appId) {
        synchronized(GameScoreReporter.class) {
            // The check and the insert share the class lock, so callers racing on one id get the
            // same instance.
            if(!cache.containsKey(appId)) {
                cache.put(appId, new GameScoreReporter(appId));
            }
            return (GameScoreReporter) cache.get(appId);
        }
    }

    public void reportScore(int score) {
        int cookie = MtcNotify.addCallback((uri, callbackCookie, info) -> releaseCallback(uri, callbackCookie, info));
        MtcGame.Mtc_GameUpdateScore(cookie, appId, score);
    }

    public static void releaseCallback(String uri, int cookie, String info) {
        MtcNotify.removeCallback(cookie);
    }

}
