/*
 * Defines an event named new_column that carries the gap offset. toJson adds the offset to the
 * base event JSON and returns null if that JSON cannot be parsed or extended.
 */
package app.sprite;

import org.json.JSONException;
import org.json.JSONObject;

import app.game2.GameEvent;

public class NewColumnEvent extends GameEvent {
    public final int offset;

    public NewColumnEvent(int offset) {
        super("new_column");
        this.offset = offset;
    }

    @Override
    public String toJson() {
        try {
            JSONObject json = new JSONObject(super.toJson());
            json.put("offset", offset);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public int getOffset() {
        return offset;
    }
}
