/*
 * Draws a filled speech bubble: a rounded rectangle with a downward triangular arrow centred under
 * it and one line of centred text. The constructor reads styled attributes and builds the paints.
 * Setters store a value, then request a redraw and, except for the colour, a new layout. onMeasure
 * sizes the view from the text width, radius and arrow width, and applies the text size to the
 * paint. onSizeChanged caches the final size that onDraw reads. The text survives instance-state
 * save and restore through SaveState.
 */
package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.StyleableAttrs;
import app.util2.DensityUtils;

public class RemindMessageView extends View {

    /**
     * Adds only the text to the superclass state; the parcel constructor must read fields in the
     * same order writeToParcel writes them.
     */
    public static class SaveState extends BaseSavedState {

        public String text;

        public SaveState(Parcel in) {
            super(in);
            text = in.readString();
        }

        public SaveState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(text);
        }

        /**
         * Parcelable creator used to unmarshal saved state.
         */
        public static final Parcelable.Creator<SaveState> CREATOR =
                new Parcelable.Creator<SaveState>() {
                    @Override
                    public SaveState createFromParcel(Parcel in) {
                        return new SaveState(in);
                    }

                    @Override
                    public SaveState[] newArray(int size) {
                        return new SaveState[size];
                    }
                };
    }

    /**
     * Reused rectangle for the bubble body, reset on every draw.
     */
    public RectF bounds;
    public Paint fillPaint;
    public Paint textPaint;
    public PaintFlagsDrawFilter drawFilter;
    public Path arrowPath;
    /**
     * Cached by onSizeChanged; both stay zero until the first size change, so drawing before
     * layout draws nothing useful.
     */
    public int viewHeight;
    public int viewWidth;
    public String text;
    public float arrowWidth;
    public int textColor;
    public float textSize;
    public float radius;
    public int bubbleColor;
    /**
     * Two dp in pixels; the arrow base is lifted this far into the bubble so the two shapes
     * overlap with no seam.
     */
    public int arrowOffset;

    public RemindMessageView(Context context) {
        this(context, null);
    }

    public RemindMessageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemindMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableAttrs.RemindMessageView,
                defStyleAttr, 0);
        // getDimension returns pixels, so the fallback values 10, 12 and 20 are used as raw
        // pixels, not dp.
        arrowWidth = ta.getDimension(StyleableAttrs.RemindMessageView_arrowWidth, 10);
        textSize = ta.getDimension(StyleableAttrs.RemindMessageView_textSize, 12);
        radius = ta.getDimension(StyleableAttrs.RemindMessageView_radius, 20);
        text = ta.getString(StyleableAttrs.RemindMessageView_text);
        textColor = ta.getColor(StyleableAttrs.RemindMessageView_textColor, Color.WHITE);
        bubbleColor = ta.getColor(StyleableAttrs.RemindMessageView_bubbleColor, Color.RED);
        ta.recycle();
        arrowOffset = DensityUtils.dpToPx(context, 2f);
        // Paints must exist before the first measure or draw, which both use them.
        initPaints();
    }

    public final void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        bounds = new RectF();

        // No text size is set here; onMeasure applies textSize before drawing.
        textPaint = new Paint(Paint.LINEAR_TEXT_FLAG);
        textPaint.setAntiAlias(true);
        // Centre alignment makes the x passed to drawText the middle of the text.
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Clears no flags and adds bitmap filtering and antialiasing to everything drawn on the
        // canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG |
                Paint.ANTI_ALIAS_FLAG);
        arrowPath = new Path();
    }

    /**
     * set bubble color
     *
     * @param color bubble color
     * @return RemindMessageView
     */
    public RemindMessageView setBubbleColor(int color) {
        bubbleColor = color;
        // Colour changes only the drawing, so no layout pass is requested.
        postInvalidate();
        return this;
    }

    /**
     * set radius
     *
     * @param radius radius
     * @return RemindMessageView
     */
    public RemindMessageView setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        postInvalidate();
        return this;
    }

    /** setText with the count of unread mentions that the chat shows. */
    public RemindMessageView setCount(String count) {
        return setText(count);
    }

    /**
     * set Text
     *
     * @param text text
     * @return RemindMessageView
     */
    public RemindMessageView setText(String text) {
        this.text = text;
        requestLayout();
        postInvalidate();
        return this;
    }

    /**
     * set text size
     *
     * @param textSize text size
     * @return RemindMessageView
     */
    public RemindMessageView setTextSize(float textSize) {
        this.textSize = textSize;
        requestLayout();
        postInvalidate();
        return this;
    }

    /**
     * set arrow width
     *
     * @param width arrow width
     * @return RemindMessageView
     */
    public RemindMessageView setArrowWidth(float width) {
        arrowWidth = width;
        requestLayout();
        postInvalidate();
        return this;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        fillPaint.setColor(bubbleColor);
        textPaint.setColor(textColor);

        // Bubble height, for example with viewHeight 46, arrowWidth 10 and arrowOffset 2: 46 - 10
        // + 2 = 38. A corner radius of half that, 19, makes the ends fully round.
        float bottom = viewHeight - arrowWidth + arrowOffset;
        bounds.set(0, 0, viewWidth, bottom);
        canvas.drawRoundRect(bounds, bottom / 2, bottom / 2, fillPaint);

        arrowPath.reset();
        // Continuing the example with viewWidth 40: the base runs from x 15 to 25 at y 36, inside
        // the bubble, and the tip sits at (20, 46) on the view's bottom edge.
        arrowPath.moveTo(viewWidth / 2f - this.arrowWidth / 2, bottom - arrowOffset);
        arrowPath.lineTo(viewWidth / 2f + this.arrowWidth / 2, bottom - arrowOffset);
        arrowPath.lineTo(viewWidth / 2f, viewHeight);
        canvas.drawPath(arrowPath, fillPaint);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;
        // top is negative and bottom positive, so this centres the glyph box on the bubble. With
        // centerY 19, top -14 and bottom 4: 19 + 7 - 2 = 24.
        int textBaseLineY = (int) (bounds.centerY() - top / 2 - fontBottom / 2);
        // With null text only the bubble and arrow are drawn.
        if (text != null) {
            canvas.drawText(text, bounds.centerX(), textBaseLineY, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Setting the size here keeps measureText and the later drawText in step with the current
        // textSize.
        textPaint.setTextSize(textSize);
        int textWidth = TextUtils.isEmpty(text) ? 0 : (int) textPaint.measureText(text);
        int width;
        // With radius 20 and padding 4 on each side, the threshold is 32. Text 50 wide gives width
        // 58; text 30 wide falls back to the diameter, 40.
        if (textWidth > 2 * radius - getPaddingLeft() - getPaddingRight()) {
            width = textWidth + getPaddingLeft() + getPaddingRight();
        } else {
            width = (int) (radius * 2);
        }
        // bubble diameter plus the height of the arrow triangle
        int height = (int) (2 * radius
                + Math.sqrt(Math.pow(arrowWidth, 2) - Math.pow(arrowWidth / 2, 2))
                - arrowOffset);
        // Height is the diameter plus the arrow's equilateral height minus the overlap. With
        // radius 20 and arrowWidth 10: 40 + 8.66 - 2 = 46 after truncation. Both specs are
        // EXACTLY, so the parent's constraints are not consulted.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not produced by this view goes to the superclass unchanged.
        if (!(state instanceof SaveState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SaveState savedState = (SaveState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Assigns the field directly rather than through setText.
        text = savedState.text;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SaveState saveState = new SaveState(superState);
        saveState.text = text;
        return saveState;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // Stored for onDraw, which lays out every shape from these two values.
        viewWidth = w;
        viewHeight = h;
    }
}
