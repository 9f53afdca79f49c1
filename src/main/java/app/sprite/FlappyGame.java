/*
 * Runs one side-scrolling bird-and-columns board on top of GameEngine's state machine and event
 * dispatch. Input arrives through handleEvent, where "touch_down" makes the bird jump and
 * "new_column" builds a top and bottom column around a randomly shifted gap, while the engine
 * callbacks onLoad, onStart and onTick drive setup, reset and per-frame work. Each handled event
 * or tick ends in update, which adjusts bird speed, scores passed columns, drops off-screen
 * columns, keeps ground strips supplied and only then checks for a crash. The four LinkedLists
 * mirror sprites also registered with the engine through addSprite, so each addition or removal
 * here touches both. onLoad must run before anything else, since bird, lists, renderer and spawner
 * stay null until then.
 */
package app.sprite;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

import app.game2.GameEngine;
import app.game2.GameEvent;
import app.game2.TouchDownEvent;

import motion.Renderer;
import motion.Spawner;
import motion.SpriteRenderer;

import shadow.ShadowSpec;
import shadow.ShadowSpecImpl;

import sprite.AbstractSpirit;
import sprite.BitmapSpirit;
import sprite.DrawableSpirit;
import sprite.EmptySpirit;
import sprite.GridSpirit;

/**
 * Two phases: reset sets score 1, so the bird bobs in place and no columns spawn. The first touch
 * sets score 2, which enables columns and full spawner force. totalScore counts columns passed.
 */
public class FlappyGame extends GameEngine {
    public SantaSprites bird;
    /**
     * Far ground strips, oldest first; they scroll at -285 and sit at z -2, behind the columns at
     * z -1.
     */
    public LinkedList farGround;
    /**
     * Created in initBird with force 2000 and applied to the bird every frame in drawFrame;
     * adjustBirdSpeed flips its sign during the waiting phase.
     */
    public Spawner spawner;
    /**
     * Bottom columns in spawn order, oldest first; removeOffscreen pops from the front and
     * shouldSpawnColumn reads the back.
     */
    public LinkedList lowerColumns;
    public LinkedList nearGround;
    public Renderer renderer;
    public int totalScore;
    /**
     * Shadow parent for top columns; lowerShadow below plays the same role for bottom columns.
     */
    public ShadowSpec upperShadow = new ShadowSpecImpl(8.0f, 0.0f, -8.0f, -8.0f);
    public LinkedList upperColumns;
    public ShadowSpec lowerShadow = new ShadowSpecImpl(8.0f, 8.0f, -8.0f, 0.0f);
    /**
     * Picks the red or blue column art and is passed on to the bird.
     */
    public boolean red;

    public FlappyGame(boolean red) {
        this.red = red;
    }

    public static GameEvent createNewColumnEvent() {
        // nextInt(360) - 180 gives an offset from -180 to 179, which onNewColumn adds to the gap
        // position.
        return new NewColumnEvent(new Random().nextInt(360) - 180);
    }

    /**
     * Only acts while running or in the crash animation. A column hit while running switches to
     * GameShowing and starts the spin; the ground check is skipped on that pass and applies on
     * later ones, so the bird keeps falling until its bottom passes getPositionY, is snapped onto
     * that line and the game ends. Without a column hit, reaching the ground while running ends
     * the game directly.
     */
    public final void updateState() {
        if (getState() != GameState.GameRunning && getState() != GameState.GameShowing) {
            return;
        }
        if (getState() == GameState.GameRunning && isBirdColliding()) {
            setState(GameState.GameShowing);
            bird.setSpinning(true);
        } else if (bird.getBottom() > getPositionY()) {
            bird.setY(getPositionY() - bird.getHeight());
            setState(GameState.GameOver);
        }
    }

    public final AbstractSpirit createColumnBody() {
        return loadSprite(red ? "column_body_red" : "column_body_blue");
    }

    public final AbstractSpirit createBottomColumn(float height) {
        // Rows are 112-pixel tiles, rounded up: a height of 300 gives ceil(2.68) = 3 rows, so the
        // grid can reach past the requested height.
        int count = (int) Math.ceil(height / 112.0f);
        AbstractSpirit[][] spritesArray = new AbstractSpirit[count][];
        for (int row = 0; row < count; row++) {
            // Row 0 gets the cap so it faces the gap above; the rest are body tiles.
            spritesArray[row] = row == 0 ? new AbstractSpirit[] {createBottomCap()} : new AbstractSpirit[] {createColumnBody()};
        }
        AbstractSpirit column = new GridSpirit(spritesArray, 112.0f, 112.0f);
        // Columns move left at 300, between the far ground's 285 and the near ground's 315.
        column.setVx(-300.0f);
        column.setZ(-1);
        column.setParent(lowerShadow);
        return column;
    }

    public final AbstractSpirit createBottomCap() {
        return loadSprite(red ? "column_cap_bottom_red" : "column_cap_bottom_blue");
    }

    public final AbstractSpirit createTopCap() {
        return loadSprite(red ? "column_cap_top_red" : "column_cap_top_blue");
    }

    /**
     * With no bitmap for the key a plain rectangle drawable is returned, so column building still
     * gets a sprite to place.
     */
    public final AbstractSpirit loadSprite(String key) {
        Bitmap bitmap = bitmapSource.load(key);
        if (bitmap == null) {
            return new DrawableSpirit(new ShapeDrawable(new RectShape()));
        } else {
            BitmapSpirit sprite = new BitmapSpirit();
            sprite.setBitmap(bitmap);
            return sprite;
        }
    }

    public final AbstractSpirit createTopColumn(float height) {
        // Same rounding as the bottom column: a gapTop of 415 gives ceil(3.71) = 4 rows.
        int count = (int) Math.ceil(height / 112.0f);
        AbstractSpirit[][] spritesArray = new AbstractSpirit[count][];
        for (int row = 0; row < count; row++) {
            // Here the cap is the last row, so it sits at the lower end facing the gap;
            // onNewColumn places the grid's bottom on the gap line, so extra rows reach upward.
            spritesArray[row] = row < count - 1 ? new AbstractSpirit[] {createColumnBody()} : new AbstractSpirit[] {createTopCap()};
        }
        AbstractSpirit column = new GridSpirit(spritesArray, 112.0f, 112.0f);
        column.setVx(-300.0f);
        column.setZ(-1);
        column.setParent(upperShadow);
        return column;
    }

    public final AbstractSpirit createCloseGround() {
        return createGround("ground_close_shot", -315.0f, 0);
    }

    public final AbstractSpirit createLongGround() {
        return createGround("ground_long_shot", -285.0f, -2);
    }

    /**
     * getPositionX serves as the board width and getPositionY as the ground line. A strip spans
     * the full width, starts at x equal to that width so it enters from the right, and rests its
     * bottom on the ground line.
     */
    public final AbstractSpirit createGround(String path, float vx, int z) {
        Bitmap bitmap = bitmapSource.load(path);
        AbstractSpirit ground;
        if (bitmap == null) {
            ground = new EmptySpirit();
            // Without a bitmap an EmptySpirit of height 100 keeps the strip's layout and
            // scrolling.
            ground.setHeight(100.0f);
        } else {
            BitmapSpirit bitmapGround = new BitmapSpirit();
            bitmapGround.setBitmap(bitmap);
            // Keeps the bitmap's aspect ratio: a board 1080 wide with a 540 by 100 bitmap gives a
            // strip 200 high.
            bitmapGround.setHeight(getPositionX() * bitmap.getHeight() / bitmap.getWidth());
            ground = bitmapGround;
        }
        ground.setWidth(getPositionX());
        ground.setX(getPositionX());
        ground.setVx(vx);
        float y = getPositionY() - ground.getHeight();
        ground.setY(y);
        ground.setZ(z);
        return ground;
    }

    /**
     * Checks only column rectangles; touching the ground is handled in updateState. A null bounds
     * on the bird or a column counts as no hit.
     */
    public final boolean isBirdColliding() {
        RectF birdBounds = bird.getBounds();
        if (birdBounds == null) {
            return false;
        }
        Iterator iterator = upperColumns.iterator();
        while (iterator.hasNext()) {
            RectF columnBounds = ((AbstractSpirit) iterator.next()).getBounds();
            if (columnBounds != null && RectF.intersects(birdBounds, columnBounds)) {
                return true;
            }
        }
        Iterator lowerIterator = lowerColumns.iterator();
        while (lowerIterator.hasNext()) {
            RectF columnBounds = ((AbstractSpirit) lowerIterator.next()).getBounds();
            if (columnBounds != null && RectF.intersects(birdBounds, columnBounds)) {
                return true;
            }
        }
        return false;
    }

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * The first tap in a round moves the score to 2, which enables column spawning and full
     * spawner force; every tap sets the upward speed to -600.
     */
    public final void onTouchDown(float x, float y) {
        if (getState() == GameState.GameRunning) {
            setScore(2);
            bird.setVy(-600.0f);
            dismissTimer();
        }
    }

    public final void initColumns() {
        upperColumns = new LinkedList();
        lowerColumns = new LinkedList();
        // The renderer is built from the engine time, so setTime must be called before onLoad.
        renderer = new SpriteRenderer(getTime());
    }

    public final void initGround() {
        nearGround = new LinkedList();
        farGround = new LinkedList();
    }

    public final void initBird() {
        bird = new SantaSprites(bitmapSource, red);
        ShadowSpec birdShadow = new ShadowSpecImpl(5.0f, 15.0f, -5.0f, 0.0f);
        bird.setParent(birdShadow);
        addSprite(bird);
        spawner = new Spawner(2000.0f, getTime());
    }

    /**
     * Refuses anything but a NewColumnEvent while running in phase 2, so column events sent during
     * the waiting phase are dropped. Returning true makes handleEvent run update.
     */
    public final boolean onNewColumn(GameEvent event) {
        if (getState() != GameState.GameRunning) {
            return false;
        } else if (getScore() != 2) {
            return false;
        } else if (!(event instanceof NewColumnEvent)) {
            return false;
        } else {
            int offset = ((NewColumnEvent) event).getOffset();
            // A 250-high gap around the board's middle plus the offset: with a board 1080 high and
            // offset 0, gapTop = 540 - 125 = 415 and gapBottom = 665.
            float gapTop = getPositionY() / 2.0f - 125.0f + offset;
            float gapBottom = gapTop + 250.0f;
            AbstractSpirit topColumn = createTopColumn(gapTop);
            topColumn.setX(getPositionX());
            // Positions the top grid so its lower edge lands on gapTop even when the rounded-up
            // rows make it taller than gapTop.
            float topY = gapTop - topColumn.getHeight();
            topColumn.setY(topY);
            upperColumns.add(topColumn);
            addSprite(topColumn);
            // The bottom column fills from gapBottom to the ground line: 1080 - 665 = 415 in the
            // example above.
            AbstractSpirit bottomColumn = createBottomColumn(getPositionY() - gapBottom);
            bottomColumn.setX(getPositionX());
            bottomColumn.setY(gapBottom);
            lowerColumns.add(bottomColumn);
            addSprite(bottomColumn);
            return true;
        }
    }

    public final void update() {
        // Bookkeeping runs before the crash and ground check in updateState.
        updateAll();
        updateState();
        dismissTimer();
    }

    /**
     * Polled by GameController on every tick. Returns true with no bottom columns, or when the
     * newest one's right edge is at least 220 left of the board's right edge: with width 1080 and
     * right edge 850 the distance is 230, so a column is due.
     */
    public boolean shouldSpawnColumn() {
        AbstractSpirit lastColumn = (AbstractSpirit) lowerColumns.peekLast();
        if (lastColumn == null) {
            return true;
        } else {
            float x = getPositionX();
            float right = lastColumn.getRight();
            return x - right >= 220.0f;
        }
    }

    /**
     * Puts the bird at x 60, vertically centered and moving up, removes every column and ground
     * sprite from both the engine and the lists, and enters the waiting phase with score 1.
     */
    public final void reset() {
        bird.setX(60.0f);
        bird.setY((getPositionY() - bird.getHeight()) / 2.0f);
        bird.setVy(-600.0f);
        bird.setSpinning(false);
        removeSprites(lowerColumns);
        removeSprites(upperColumns);
        removeSprites(nearGround);
        removeSprites(farGround);
        lowerColumns.clear();
        upperColumns.clear();
        nearGround.clear();
        farGround.clear();
        totalScore = 0;
        setState(GameState.GameRunning);
        setScore(1);
        notifyUpdate();
    }

    public final void drawFrame() {
        // The spawner acts on the bird on every frame, including GameShowing, so the bird keeps
        // falling after a crash.
        spawner.apply(bird);
        // Columns and ground go through the renderer only while running, so they are left
        // untouched once the bird has crashed.
        if (getState() == GameState.GameRunning) {
            Iterator iterator = upperColumns.iterator();

            while (iterator.hasNext()) {
                renderer.render((AbstractSpirit) iterator.next());
            }

            iterator = lowerColumns.iterator();

            while (iterator.hasNext()) {
                renderer.render((AbstractSpirit) iterator.next());
            }

            iterator = nearGround.iterator();

            while (iterator.hasNext()) {
                renderer.render((AbstractSpirit) iterator.next());
            }

            iterator = farGround.iterator();

            while (iterator.hasNext()) {
                renderer.render((AbstractSpirit) iterator.next());
            }
        }

        setLevel(getLevel() + 1);
    }

    public final boolean onTouchEvent(GameEvent event) {
        // Taps are ignored while the bird is above the top edge, so repeated taps cannot push it
        // further up.
        if (bird.getY() < 0.0f) {
            return false;
        } else if (getState() != GameState.GameRunning) {
            return false;
        } else if (!(event instanceof TouchDownEvent)) {
            return false;
        } else {
            TouchDownEvent touchDownEvent = (TouchDownEvent) event;
            onTouchDown(touchDownEvent.getX(), touchDownEvent.getY());
            return true;
        }
    }

    /**
     * Pops from the front while the first sprite's right edge is left of 0 and stops at the first
     * one still visible; this relies on the list being oldest first, and columns all move at the
     * same speed.
     */
    public final void removeOffscreen(LinkedList list) {
        while (true) {
            AbstractSpirit sprite = (AbstractSpirit) list.peekFirst();
            if (sprite != null) {
                float right = sprite.getRight();
                if (right < 0.0f) {
                    removeSprite(sprite);
                    list.pollFirst();
                    continue;
                }
            }

            return;
        }
    }

    /**
     * Scores at most one column per update, the oldest top column, once the bird's x passes its
     * right edge. The "jumped" tag keeps that column from counting again while it stays at the
     * front; each top column has a bottom partner, so counting only top columns gives one point
     * per pair.
     */
    public final void checkBirdPassed() {
        AbstractSpirit column = (AbstractSpirit) upperColumns.peekFirst();
        if (column != null) {
            Object tag = column.getTag();
            if (tag == null) {
                float x = bird.getX();
                float right = column.getRight();
                if (x > right) {
                    ++totalScore;
                    notifyUpdate();
                    column.setTag("jumped");
                }
            }
        }
    }

    /**
     * Appends a new strip when the list is empty or the last strip's right edge has moved left of
     * the board's right edge, then drops at most one strip that has fully left the screen.
     */
    public final void ensureGround(LinkedList list, boolean near) {
        AbstractSpirit last = (AbstractSpirit) list.peekLast();
        if (last == null || last.getRight() < getPositionX()) {
            AbstractSpirit ground;
            if (near) {
                ground = createCloseGround();
            } else {
                ground = createLongGround();
            }

            list.addLast(ground);
            addSprite(ground);
        }

        AbstractSpirit first = (AbstractSpirit) list.peekFirst();
        if (first != null && first.getRight() < 0.0f) {
            removeSprite(first);
            list.pollFirst();
        }
    }

    /**
     * In phase 2 the force is set back to 2000, undoing any flip from the waiting phase. In phase
     * 1, once the bird's speed passes 600 in either direction, the speed is clamped to 600 with
     * its sign kept and the force reverses: starting from reset's -600 with force 2000, when the
     * speed grows past 600 it becomes 600 and the force -2000, so the bird swings between the two
     * limits.
     */
    public final void adjustBirdSpeed() {
        if (getState() == GameState.GameRunning) {
            if (getScore() == 2) {
                spawner.setForce(2000.0f);
            } else if (getScore() == 1 && Math.abs(bird.getVy()) > Math.abs(-600.0f)) {
                // Clamp the speed and reverse the force so the bird bounces while waiting
                if (bird.getVy() < 0.0f) {
                    bird.setVy(-Math.abs(-600.0f));
                } else {
                    bird.setVy(Math.abs(-600.0f));
                }

                Spawner currentSpawner = spawner;
                float force = currentSpawner.getForce();
                currentSpawner.setForce(-force);
            }
        }
    }

    public final void updateAll() {
        adjustBirdSpeed();
        checkBirdPassed();
        removeOffscreen(upperColumns);
        removeOffscreen(lowerColumns);
        ensureGround(farGround, false);
        ensureGround(nearGround, true);
    }

    @Override
    public boolean handleEvent(GameEvent event) {
        // The engine's own handling wins. Only touch_down and new_column are handled here, and
        // update follows each one that was accepted.
        if (super.handleEvent(event)) {
            return true;
        } else if (event == null) {
            return false;
        } else {
            String eventName = event.getName();
            if ("touch_down".equals(eventName)) {
                if (onTouchEvent(event)) {
                    update();
                    return true;
                }
            } else if ("new_column".equals(eventName) && onNewColumn(event)) {
                update();
                return true;
            }

            return false;
        }
    }

    @Override
    public boolean onLoad() {
        // Only runs from GameInitialized, so the bird, lists, renderer and spawner are built once
        // and kept across restarts.
        if (getState() != GameState.GameInitialized) {
            return false;
        } else {
            initBird();
            initColumns();
            initGround();
            setState(GameState.GameLoaded);
            return true;
        }
    }

    @Override
    public boolean onStart() {
        // Accepts GameLoaded for the first round and GameOver for a restart; reset clears the
        // previous round.
        if (getState() != GameState.GameLoaded) {
            if (getState() != GameState.GameOver) {
                return false;
            }
        }

        reset();
        update();
        return true;
    }

    @Override
    public boolean onTick() {
        // Also ticks in GameShowing so the crash fall keeps animating until updateState ends the
        // game.
        if (getState() != GameState.GameRunning) {
            if (getState() != GameState.GameShowing) {
                return false;
            }
        }

        drawFrame();
        update();
        return true;
    }
}
