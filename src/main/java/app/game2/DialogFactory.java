package app.game2;

/**
 * Hears each game event that the engine handled, e.g. to send it to the other player.
 */
public interface DialogFactory {

    void onEvent(GameEvent event);
}
