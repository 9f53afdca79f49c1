/*
 * Receives GameEngine notifications: onUpdate from notifyUpdate, and onStateChanged when the state
 * or score changes.
 */
package app.game2;

public interface GameListener {

  void onUpdate();

  void onStateChanged();

}
