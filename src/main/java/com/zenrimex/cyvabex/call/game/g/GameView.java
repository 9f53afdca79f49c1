/*
 * Draws a GameEngine's sprites by scaling the engine's logical space, with getPositionX as width
 * and getPositionY as height, to the view's measured size. The engine calls onRedraw through
 * setTimer to schedule frames. Touch-downs are mapped back into logical coordinates and dispatched
 * as TouchDownEvent. SizeMode decides in onMeasure whether one side is derived from the engine's
 * aspect ratio.
 */
package com.zenrimex.cyvabex.call.game.g;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import app.game2.GameEngine;
import game.RedrawListener;
import app.game2.TouchDownEvent;
import sprite.AbstractSpirit;

public class GameView extends View implements RedrawListener {

    /**
     * Exactly uses both sizes from the measure specs, FixedWidth derives the height from the
     * width, and FixedHeight derives the width from the height.
     */
    public enum SizeMode {
        SizeModeExactly,
        SizeModeFixedWidth,
        SizeModeFixedHeight;

        /**
         * Returns a new array on every call.
         */
        public static SizeMode[] valuesCopy() {
            return new SizeMode[]{SizeModeExactly, SizeModeFixedWidth, SizeModeFixedHeight};
        }
    }

    public GameEngine game;
    public SizeMode sizeMode;

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sizeMode = SizeMode.SizeModeExactly;
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sizeMode = SizeMode.SizeModeExactly;
    }

    public GameView(Context context) {
        super(context);
        sizeMode = SizeMode.SizeModeExactly;
    }

    /**
     * requestLayout is needed because the new size mode and game change what onMeasure computes.
     */
    public void setGame(GameEngine game, SizeMode sizeMode) {
        this.game = game;
        this.game.setTimer(this);
        this.sizeMode = sizeMode;
        requestLayout();
    }

    @Override
    public void onRedraw() {
        // postInvalidateOnAnimation may be called off the UI thread and schedules onDraw for the
        // next frame.
        postInvalidateOnAnimation();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (game == null) {
            return;
        }
        final float scaleX, scaleY;

        scaleX = getMeasuredWidth() / game.getPositionX();
        scaleY = getMeasuredHeight() / game.getPositionY();

        // Sprites are drawn in list order, so later entries paint over earlier ones.
        for (AbstractSpirit spirit : (List<AbstractSpirit>) game.getRankings()) {
            spirit.draw(canvas, scaleX, scaleY, game.getLevel());
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored and only the sizes are used. In FixedWidth mode a width of 600
        // with an engine of 300 by 400 gives a height of 600*400/300 = 800, truncated to int; the
        // two derived modes need a game set, while the default mode does not touch it.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        switch (sizeMode) {
            case SizeModeFixedWidth: {
                heightSize = (int) (widthSize * game.getPositionY() / game.getPositionX());
            }
            break;
            case SizeModeFixedHeight: {
                widthSize = (int) (heightSize * game.getPositionX() / game.getPositionY());
            }
            break;
            default:
                break;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (game == null || !game.isEnabled()) {
            return super.onTouchEvent(event);
        }

        float x, y, scaleX, scaleY;
        // Masking drops the pointer index, and a second finger reports ACTION_POINTER_DOWN rather
        // than ACTION_DOWN, so only the first finger's touch-down reaches the game.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch(action) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                scaleX = getMeasuredWidth() / game.getPositionX();
                scaleY = getMeasuredHeight() / game.getPositionY();
                // Dividing by the scale turns pixels into logical units: with a scale of 2, a
                // touch at x 100 becomes x 50.
                x /= scaleX;
                y /= scaleY;
                game.dispatchEvent(new TouchDownEvent(x, y));
                // Consuming the down event returns true; every other action falls back to the
                // default View handling.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
