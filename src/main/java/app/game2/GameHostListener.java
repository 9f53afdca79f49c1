/*
 * Callbacks a host receives for readiness with a score, remote key data, and a game's maximum
 * score.
 */
package app.game2;

public interface GameHostListener {

  void onReady(boolean ready, int score);
  void onRemoteKey(String key, String data);
  void onMaxScore(String gameId, int maxScore);
}
