/*
 * Holds one game's shared state (game state, score, level, time, position, enabled flag) and a
 * list of sprites sorted by z, and routes named events to subclass hooks. setState and setScore
 * notify every GameListener through onStateChanged only when the value actually changes, while
 * notifyUpdate sends onUpdate to all of them. dispatchEvent hands an event to handleEvent, which
 * maps the names load, start and tick to the abstract onLoad, onStart and onTick. Only a true
 * result from that hook forwards the event to the DialogFactory listeners. A GameTimer and a
 * BitmapSource can be injected through setters.
 */
package app.game2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import sprite.AbstractSpirit;

public abstract class GameEngine {

  /**
   * Sorts by ascending rank. addSprite re-sorts with it after every insert.
   */
  public static Comparator rankOrder = (Comparator<AbstractSpirit>) (a, b) -> compareByRank(a, b);

  public GameState state;
  public int score;
  public int level;
  public long time;
  public boolean enabled;
  /**
   * Raw list of AbstractSpirit entries, ordered by getZ after each addSprite; removals keep the
   * remaining order, and getRankings returns this same list object.
   */
  public List rankings;

  public float positionX;
  public float positionY;

  public GameTimer timer;
  public final List<GameListener> listeners = new ArrayList<>();
  public final List<DialogFactory> eventListeners = new ArrayList<>();

  public GameEngine() {
    // A new engine starts in GameInitialized with no sprites and enabled.
    state = GameState.GameInitialized;
    rankings = new ArrayList<>();
    enabled = true;
  }

  public void setState(GameState state) {
    // The equality guard means setting the current state again fires no onStateChanged callback.
    if (this.state != state) {
      this.state = state;
      for (GameListener listener : listeners) {
        listener.onStateChanged();
      }
    }
  }

  public void setPosition(float x, float y) {
    positionX = x;
    positionY = y;
  }

  public void setScore(int score) {
    // Score changes are reported through onStateChanged, not onUpdate, so listeners re-read state
    // on every new score; an unchanged score fires nothing.
    if (this.score != score) {
      this.score = score;
      for (GameListener listener : listeners) {
        listener.onStateChanged();
      }
    }
  }

  public void setLevel(int level) {
    this.level = level;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void addEventListener(DialogFactory listener) {
    // contains compares with equals, so a listener equal to one already registered is skipped and
    // each is called at most once per event.
    if (!eventListeners.contains(listener)) {
      eventListeners.add(listener);
    }
  }

  public void addListener(GameListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void addSprite(AbstractSpirit spirit) {
    // Null and already present sprites are ignored; every insert re-sorts the whole list by
    // ascending z, e.g. sprites added with z 3, 1, 2 end up ordered 1, 2, 3.
    if (!rankings.contains(spirit) && spirit != null) {
      rankings.add(spirit);
      Collections.sort(rankings, rankOrder);
    }
  }

  public GameState getState() {
    return state;
  }

  public float getPositionY() {
    return positionY;
  }

  public List getRankings() {
    return rankings;
  }

  public int getScore() {
    return score;
  }

  public int getLevel() {
    return level;
  }

  public long getTime() {
    return time;
  }

  public float getPositionX() {
    return positionX;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public final void notifyUpdate() {
    for (GameListener listener : listeners) {
      listener.onUpdate();
    }
  }

  public final void dismissTimer() {
    // Does nothing when no timer has been set.
    if (timer != null) {
      timer.dismiss();
    }
  }

  public boolean handleEvent(GameEvent event) {
    // A null event or an unrecognised name yields false, which makes dispatchEvent skip the event
    // listeners.
    if (event == null) {
      return false;
    }
    String eventName = event.getName();
    if ("load".equals(eventName)) {
      return onLoad();
    } else if ("start".equals(eventName)) {
      return onStart();
    } else if ("tick".equals(eventName)) {
      return onTick();
    } else {
      return false;
    }
  }

  public void clearEventListeners() {
    eventListeners.clear();
  }

  public void clearListeners() {
    listeners.clear();
  }

  public void removeSprite(AbstractSpirit spirit) {
    rankings.remove(spirit);
  }

  public void removeSprites(Collection spirits) {
    rankings.removeAll(spirits);
  }

  public abstract boolean onLoad();
  public abstract boolean onStart();
  public abstract boolean onTick();

  public void dispatchEvent(GameEvent event) {
    // Event listeners see only events the engine reports as handled; a hook returning false stops
    // the event here.
    if (handleEvent(event)) {
      for (DialogFactory listener : eventListeners) {
        listener.onEvent(event);
      }
    }
  }

  public void setBitmapSource(BitmapSource bitmapSource) {
    this.bitmapSource = bitmapSource;
  }

  public BitmapSource bitmapSource;

  public enum GameState {
    GameInitialized, GameLoaded, GameRunning, GameShowing, GameOver;

    /**
     * Builds a new array on each call, listing the states in declaration order.
     */
    public static GameState[] allStates() {
      return new GameState[] {
          GameInitialized,
          GameLoaded,
          GameRunning,
          GameShowing,
          GameOver
      };
    }
  }

  public void setTimer(GameTimer timer) {
    this.timer = timer;
  }

  /**
   * Negative when a has the lower z, so rankOrder places it first; e.g. z 2 against z 5 gives -3.
   */
  public static int compareByRank(AbstractSpirit a, AbstractSpirit b) {
    return a.getZ() - b.getZ();
  }
}
