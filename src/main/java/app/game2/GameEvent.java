/*
 * A named game event that can serialise itself to a JSON object holding only its name; toJson
 * returns null if the JSON library throws.
 */
package app.game2;

import org.json.JSONException;
import org.json.JSONObject;

public class GameEvent {

  public String name;

  public GameEvent(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toJson() {
    JSONObject json = new JSONObject();

    try {

      json.put("name", name);
      return json.toString();

    } catch (JSONException e) {
      // ignore
    }

    return null;
  }

  @Override
  public String toString() {
    return "GameEvent{" +
        "name='" + name + '\'' +
        '}';
  }
}
