/*
 * Holds a raw-typed list of items and a keyed map, both public.
 */
package app.conference2;

import java.util.List;
import java.util.Map;

public class ConfGroup {
  public List items;
  public Map byKey;
}
