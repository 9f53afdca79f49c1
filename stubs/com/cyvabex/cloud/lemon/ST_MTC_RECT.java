package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the communications SDK's rectangle (position and size of a video view).
 */
public class ST_MTC_RECT {
    private final int iX;
    private final int iY;
    private final int iWidth;
    private final int iHeight;

    public ST_MTC_RECT(int x, int y, int width, int height) {
        this.iX = x;
        this.iY = y;
        this.iWidth = width;
        this.iHeight = height;
    }

    public int getIWidth() {
        return iWidth;
    }

    public int getIHeight() {
        return iHeight;
    }
}
