/*
 * Base class for the bridge between a game and its host. Subclasses implement the lifecycle and
 * configuration hooks, while notifyReady, sendRemoteKey and reportMaxScore pass results to the
 * single GameHostListener set through setListener. Each of those three methods silently drops the
 * call when no listener is set. The extras Bundle is stored by setExtras and returned by
 * getExtras.
 */
package app.game2;

import android.os.Bundle;

import app.model.Item;

public abstract class GameHostBridge {

  public GameHostListener listener;
  public Bundle extras;

  public abstract void setGameId(String gameId);
  public abstract void setEventSink(Item eventSink);
  public abstract void setVisible(boolean visible);
  public abstract void onCreateGame();
  public abstract void onResume();
  public abstract void onPause();

  public Bundle getExtras() {
    return extras;
  }

  public void notifyReady(boolean ready, int score) {
    if (listener != null) {
      listener.onReady(ready, score);
    }
  }

  public void sendRemoteKey(String key, String data) {
    if (listener != null) {
      listener.onRemoteKey(key, data);
    }
  }

  public void reportMaxScore(String gameId, int maxScore) {
    if (listener != null) {
      listener.onMaxScore(gameId, maxScore);
    }
  }

  public void setExtras(Bundle extras) {
    this.extras = extras;
  }

  public void setListener(GameHostListener listener) {
    this.listener = listener;
  }
}
