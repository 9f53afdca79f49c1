/*
 * Stand-in for NineGridView (com.lzy.ninegrid), which the registry doesn't serve.
 * One cell of the grid: an image that can show "+N" over itself for the pictures left out.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class NineGridViewWrapper extends AppCompatImageView {
    private int moreNum = 0;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NineGridViewWrapper(Context context) {
        this(context, null);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(35 * context.getResources().getDisplayMetrics().scaledDensity / 2);
    }

    public int getMoreNum() {
        return moreNum;
    }

    public void setMoreNum(int moreNum) {
        this.moreNum = moreNum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (moreNum > 0) {
            canvas.drawColor(0x88000000);
            float baseline = getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2;
            canvas.drawText("+" + moreNum, getWidth() / 2f, baseline, textPaint);
        }
    }
}
