package game;

import app.game2.GameTimer;

/**
 * A view that draws a game: the game's frame requests (GameTimer.dismiss) reach it as onRedraw.
 */
public interface RedrawListener extends GameTimer {

    void onRedraw();

    @Override
    default void dismiss() {
        onRedraw();
    }
}
