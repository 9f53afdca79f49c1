/*
 * Connects a host page's JS bridge to a native game. It maps bridge ids to game ids, inflates the
 * matching game layout into a parent view, and turns JSON event messages into GameEvent objects
 * for the game. Only the flappy game is recognised. Every other id yields null from toGameId and
 * inflateGameView, and an unrecognised message yields null from parseEvent.
 */
package app.avatar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.game2.GameEvent;
import app.game2.GameHostBridge;
import app.game2.TouchDownEvent;
import app.res.LayoutIds;
import app.sprite.GameController;
import app.sprite.NewColumnEvent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GameEvents {

    /**
     * Returns null for any game other than flappy, so callers must null-check before using the
     * bridge.
     */
    public static GameHostBridge inflateGameView(Context context, String gameId, ViewGroup parent) {
        GameController controller = null;

        if (isFlappyGame(gameId)) {
            // Inflated without a root, so the layout params are supplied when it is added.
            LinearLayout child = (LinearLayout) LayoutInflater.from(context).inflate(LayoutIds.game_flappy, null);
            controller = new GameController(context, child);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inserting at index 2 places the game above the parent's first two children, so the
            // parent must already hold at least two views.
            parent.addView(child, 2, params);
        }

        return controller;
    }

    public static String toGameId(String jsBridgeId) {
        // Only this one bridge id maps to a game; any other id, including null, gives null.
        if ("sync_game_flappy_2015".equals(jsBridgeId)) {
            return "flappy_2015";
        }
        else {
            return null;
        }
    }

    public static boolean isFlappyGame(String gameId) {
        return "flappy_2015".equals(gameId);
    }

    /*
     * Events
     */

    public static GameEvent parseEvent(String jsBridgeId) {
        // The argument is parsed as JSON text, for example {"name":"touch_down","x":12.5,"y":40},
        // which becomes a TouchDownEvent at (12.5f, 40f).
        try {
            JSONObject j = new JSONObject(jsBridgeId);
            String name = j.optString("name");
            // Stays -1 for an unknown or missing name, which matches no case below and ends in a
            // null return.
            int id = -1;

            switch (name) {
                case "load":
                    id = 0;
                    break;
                case "start":
                    id = 1;
                    break;
                case "tick":
                    id = 2;
                    break;
                case "touch_down":
                    id = 3;
                    break;
                case "new_column":
                    id = 4;
                    break;
                default:
            }

            switch (id) {
                case 0:
                case 1:
                case 2:
                    // Load, start and tick carry no payload, so a plain event holding just the
                    // name is enough.
                    return new GameEvent(name);
                case 3:
                    // optDouble gives NaN when the field is missing, so a touch without
                    // coordinates yields NaN positions rather than failing.
                    final double x = j.optDouble("x");
                    final double y = j.optDouble("y");
                    return new TouchDownEvent((float) x, (float) y);
                case 4:
                    // A missing offset field reads as 0.
                    final int offset = j.optInt("offset");
                    return new NewColumnEvent(offset);
            }
        } catch (JSONException e) {
        }

        // Reached for malformed JSON and for unrecognised event names alike.
        return null;
    }

}
