package app.game2;

/**
 * What a game tells once it has changed and wants its next frame.
 */
public interface GameTimer {

    void dismiss();
}
