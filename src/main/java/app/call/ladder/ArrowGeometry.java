/*
 * Computes arrow geometry between two points: the line length, a head width capped at a quarter of
 * that length, padded sizes and bounds, and the arrow's outline Path. Every padded size adds
 * stroke * KIND_SPAN on each side, and fillIntBounds and fillRectBounds place the shape at that
 * same offset, so the path from buildArrowPath spans the size from measureArrow up to truncation.
 * levelForCount and countForLevel map counts to one of five levels and back.
 */
package app.call.ladder;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public abstract class ArrowGeometry {
    /**
     * Ratio of the head's full width to the shaft width, also used as the stroke multiplier for
     * padding.
     */
    private static final float KIND_SPAN = 2.4f;

    /**
     * Returns {length, head height} as truncated ints; for example (0,0) to (30,40) with stroke 8
     * gives length 50, head width min(8, 12.5) = 8, and {50, 19} since 8 * 2.4 = 19.2.
     */
    public static int[] measureLine(float startX, float startY, float endX, float endY, float stroke) {
        int[] size = new int[2];
        double len = distance(startX, startY, endX, endY);
        double headWidth = clampLength(len, stroke);
        size[0]= (int) len;
        size[1] = (int) (headWidth * KIND_SPAN);
        return size;

    }
    public static int[] measureArrow(float startX, float startY, float endX, float endY, float stroke) {
        int[] size = new int[2];
        int[] lineSize = measureLine(startX, startY, endX, endY, stroke);
        // Padding on both sides, 2 * 2.4 * stroke; for the same example 38.4, giving {88, 57}.
        float shift = KIND_SPAN * stroke * 2.0f;
        size[0] = (int) (lineSize[0]+shift);
        size[1] = (int) (lineSize[1] + shift);
        return size;
    }

    public static int[] measureIntBounds(float startX, float startY, float endX, float endY, float stroke) {
        int[] size = new int[2];
        Rect rect = new Rect();
        // Uses the axis-aligned box of the two points, not the arrow length: 30 by 40 in the
        // example gives {68, 78}.
        fillRect(startX, startY, endX, endY, rect);
        int width = rect.width();

        float shift = stroke * KIND_SPAN * 2.0f;
        size[0] = (int) (width+shift);
        size[1] = (int) (rect.height()+shift);
        return size;
    }

    public static int[] measureRectBounds(float startX, float startY, float endX, float endY, float stroke) {
        int[] size = new int[2];
        RectF rect = new RectF();
        fillRectF(startX, startY, endX, endY, rect);
        size[0] = (int) (rect.width()+stroke * KIND_SPAN * 2.0f);
        size[1] = (int) (rect.height()+stroke * KIND_SPAN * 2.0f);
        return size;
    }

    /**
     * Draws a horizontal arrow in local coordinates starting at the padding offset: a shaft
     * headWidth thick, then a head 3 * headWidth long and 2.4 * headWidth wide ending at x = len +
     * bias. With len 50 and stroke 8: bias 19.2, shaft y 24.8 to 32.8 around centre 28.8, neck at
     * x 45.2, tip at 69.2.
     */
    public static void buildArrowPath(float startX, float startY, float endX, float endY, float stroke, Path path) {
        path.reset();
        double len = distance(startX, startY, endX, endY);
        double headWidth = clampLength(len, stroke);
        float halfWidth = (float) (headWidth / 2.0d);
        float baseWidth = (float) (KIND_SPAN * headWidth / 2.0d);
        float bias = stroke * KIND_SPAN;
        float lineY = bias + halfWidth + baseWidth;
        path.moveTo(bias, lineY);
        float neckX = (float) (len - (headWidth * 3.0d)) + bias;
        path.lineTo(neckX, lineY);
        float centerY = bias + baseWidth;
        path.lineTo(neckX, centerY + baseWidth);
        path.lineTo(((float) len) + bias, centerY);
        path.lineTo(neckX, -baseWidth + bias + baseWidth);
        float lowerY = -halfWidth + bias + baseWidth;
        path.lineTo(neckX, lowerY);
        path.lineTo(bias, lowerY);
        path.close();
    }

    /**
     * Draws the same outline in the caller's coordinates from start to end: each corner is offset
     * across the line by the perpendicular (-uy, ux), where ux and uy form the unit direction
     * rebuilt from the absolute ratios and the signs.
     */
    public static void buildCurvedArrowPath(float startX, float startY, float endX, float endY, float stroke, Path path) {
        path.reset();
        double len = distance(startX, startY, endX, endY);
        double headWidth = clampLength(len, stroke);
        double halfWidth = headWidth / 2.0d;
        double lineBack = 3.0d * headWidth;

        float countX = endX - startX; // 差量
        float countY = endY - startY;

        double absCountX = Math.abs(countX);
        double absCountY = Math.abs(countY);

        double lineBackRatioY = absCountY / len;
        double lineBackRatioX = absCountX / len; // 占比
        double tipRatioY = lineBackRatioY * halfWidth;

        double tipRatioX = halfWidth * lineBackRatioX;
        float directCountX = Math.signum(countX);
        float directCountY = Math.signum(countY); // 方向
        path.moveTo((float) (startX - (directCountY * tipRatioY)), (float) (startY + (directCountX * tipRatioX)));
        // Neck point, 3 * headWidth back from the tip along the line.
        double curBaseX = (float) (endX - (lineBack * lineBackRatioX * directCountX));
        double curBaseY = (float) (endY - (lineBack * lineBackRatioY * directCountY));
        path.lineTo((float) (curBaseX - (directCountY * tipRatioY)), (float) (curBaseY + (directCountX * tipRatioX)));
        // Head corners sit KIND_SPAN times farther from the axis than the shaft edges; the outline
        // runs along one shaft edge, round the tip and back along the other.
        double headShiftX = directCountY * (double) KIND_SPAN * tipRatioY;
        double headShiftY = directCountX * (double) KIND_SPAN * tipRatioX;
        path.lineTo((float) (curBaseX - headShiftX), (float) (curBaseY + headShiftY));
        path.lineTo(endX, endY);
        path.lineTo((float) (headShiftX + curBaseX), (float) (curBaseY - headShiftY));
        path.lineTo((float) (curBaseX + (directCountY * tipRatioY)), (float) (curBaseY - (directCountX * tipRatioX)));
        path.lineTo((float) (startX + (directCountY * tipRatioY)), (float) (startY - (directCountX * tipRatioX)));
        path.close();
    }

    public static void fillIntBounds(float startX, float startY, float endX, float endY, float stroke, Rect rect) {
        // Bounds start at the padding offset, matching where buildArrowPath begins; bias is
        // truncated to int here.
        int bias = (int) (stroke * KIND_SPAN);
        Rect tmp = new Rect();
        fillRect(startX, startY, endX, endY, tmp);
        rect.set(bias, bias, tmp.width() + bias, tmp.height() + bias);
    }

    public static void fillRectBounds(float startX, float startY, float endX, float endY, float stroke, RectF rect) {
        float bias = stroke * KIND_SPAN;
        RectF tmp = new RectF();
        fillRectF(startX, startY, endX, endY, tmp);
        rect.set(bias, bias, tmp.width() + bias, tmp.height() + bias);
    }

    public static void fillRectF(float startX, float startY, float endX, float endY, RectF rect) {
        rect.set(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
    }

    public static void fillRect(float startX, float startY, float endX, float endY, Rect rect) {
        rect.set((int) Math.min(startX, endX), (int) Math.min(startY, endY), (int) Math.max(startX, endX), (int) Math.max(startY, endY));
    }

    /**
     * Buckets: up to 4 is 0, 5 to 12 is 1, 13 to 20 is 2, 21 to 28 is 3, anything above is 4;
     * countForLevel returns each bucket's upper end, 40 for level 4 and 4 for level 0 or an
     * unknown level.
     */
    public static int levelForCount(int index) {
        if (index <= 4) {
            return 0;
        } else if (index <= 12) {
            return 1;
        } else if (index <= 20) {
            return 2;
        } else if (index <= 28) {
            return 3;
        } else {
            return 4;
        }
    }

    public static int countForLevel(int level) {
        switch (level) {
            case 1:
                return 12;
            case 2:
                return 20;
            case 3:
                return 28;
            case 4:
                return 40;
            default:
                return 4;
        }
    }

    public static double clampLength(double length, double stroke) {
        double quarter = length * 0.25D;
        // Caps the width at a quarter of the length, so an arrow of length 20 with stroke 8 gets
        // 5, and its 3 * width head still fits within the line.
        return stroke > quarter ? quarter : stroke;
    }

    public static float angleDegrees(float startX, float startY, float endX, float endY) {
        return (float) (Math.atan2(endY - startY, endX - startX) * 180.0D / 3.141592653589793D);
    }

    public static double distance(float startX, float startY, float endX, float endY) {
        return Math.sqrt(Math.pow(endX - startX, 2.0D) + Math.pow(endY - startY, 2.0D));
    }
}
