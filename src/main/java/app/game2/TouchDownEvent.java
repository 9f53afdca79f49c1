/*
 * A touch_down event carrying the touch coordinates, whose toJson adds x and y to the base JSON.
 */
package app.game2;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchDownEvent extends GameEvent {

  public float x;
  public float y;

  public TouchDownEvent(float x, float y) {
    super("touch_down");
    this.x = x;
    this.y = y;
  }

  public float getX() {
    return x;
  }

  public float getY() {
    return y;
  }


  @Override
  public String toJson() {
    JSONObject json;

    try {

      // Re-parses the name-only JSON string from GameEvent, then adds x and y, so the result holds
      // name, x and y keys.
      json = new JSONObject(super.toJson());
      json.put("x", x);
      json.put("y", y);
      return json.toString();

    } catch (JSONException e) {
      // IGNORE
    }

    return null;
  }
}
