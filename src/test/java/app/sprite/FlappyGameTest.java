package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.game2.GameEngine.GameState;
import app.game2.GameEvent;
import app.game2.TouchDownEvent;

/**
 * The in-call mini-game as GameController drives it: load, start, 12 ms ticks, touches and new
 * columns, on a 1080 x 1920 field, with no images (every sprite falls back to a plain shape).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlappyGameTest {

    private FlappyGame game;

    @Before
    public void setUp() {
        game = new FlappyGame(true);
        game.setBitmapSource(path -> null);
        game.setPosition(1080f, 1920f);
        game.setTime(12L);
        assertTrue(game.handleEvent(new GameEvent("load")));
        assertTrue(game.handleEvent(new GameEvent("start")));
    }

    private void tick() {
        game.handleEvent(new GameEvent("tick"));
    }

    private void touch() {
        game.handleEvent(new TouchDownEvent(0f, 0f));
    }

    /** Ticks while flapping whenever the bird sinks below y, until the state leaves running. */
    private void flyAt(float y, int ticks) {
        for (int i = 0; i < ticks && game.getState() == GameState.GameRunning; i++) {
            if (game.bird.getY() > y) {
                touch();
            }
            tick();
        }
    }

    @Test
    public void waitingBirdBobsInPlaceUntilTheFirstTouchThenFallsToTheFloor() {
        float startY = game.bird.getY();
        for (int i = 0; i < 1000; i++) {
            tick();
            assertEquals(GameState.GameRunning, game.getState());
            assertTrue(Math.abs(game.bird.getY() - startY) < 200f);
        }
        assertEquals(1, game.getScore());

        touch();
        assertEquals(2, game.getScore());
        for (int i = 0; i < 1000 && game.getState() == GameState.GameRunning; i++) {
            tick();
        }
        assertEquals(GameState.GameOver, game.getState());
        assertEquals(1920f, game.bird.getBottom(), 0.01f);
        assertEquals(0, game.getTotalScore());
    }

    @Test
    public void flyingThroughTheGapScoresAndMissingItEndsTheRun() {
        touch();
        // Offset 0 puts the 250 px gap at 835-1085; a bird kept near y 940 fits through it.
        assertTrue(game.handleEvent(new NewColumnEvent(0)));
        flyAt(940f, 600);
        assertEquals(GameState.GameRunning, game.getState());
        assertEquals(1, game.getTotalScore());

        // The next column meets a bird kept far above its gap: a hit, then the fall ends the run.
        assertTrue(game.handleEvent(new NewColumnEvent(0)));
        flyAt(500f, 600);
        assertEquals(GameState.GameShowing, game.getState());
        for (int i = 0; i < 1000 && game.getState() == GameState.GameShowing; i++) {
            tick();
        }
        assertEquals(GameState.GameOver, game.getState());
        assertEquals(1, game.getTotalScore());
    }
}
