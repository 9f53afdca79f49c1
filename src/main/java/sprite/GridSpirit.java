/*
 * Lays out a 2D array of cells at a fixed cell size and draws them all in one translated pass. Its
 * own size is fixed by the constructor.
 */
package sprite;

import android.graphics.Canvas;

public class GridSpirit extends AbstractSpirit {

    public final AbstractSpirit[][] grid;

    /**
     * Every cell is resized and moved to (column × width, row × height). Rows may differ in
     * length: rows of 3 and 5 with cell width 10 give width 50, and two rows of height 8 give
     * height 16. The super setters are used because this class ignores its own.
     */
    public GridSpirit(AbstractSpirit[][] grid, float singleCellWidth, float singleCellHeight) {
        this.grid = grid;
        float gridWidth = 0;
        for (int i = 0; i < grid.length; i++) {
            float rowWidth = grid[i].length * singleCellWidth;
            if (rowWidth > gridWidth) {
                // 缓存最大宽度
                gridWidth = rowWidth;
            }
            for (int j = 0; j < grid[i].length; j++) {
                grid[i][j].setWidth(singleCellWidth);
                grid[i][j].setHeight(singleCellHeight);
                grid[i][j].setX(j * singleCellWidth);
                grid[i][j].setY(i * singleCellHeight);
            }
        }
        super.setWidth(gridWidth);
        super.setHeight(singleCellHeight * grid.length);
    }

    @Override
    public void draw(Canvas canvas, float sX, float sY, int alpha) {
        if (!isVisible())
            return;
        canvas.save();
        canvas.translate(getX() * sX, getY() * sY);
        // Cells are drawn row by row, left to right, so later cells paint over earlier ones where
        // they overlap.
        for (AbstractSpirit[] row : grid) {
            for (AbstractSpirit cell : row) {
                cell.draw(canvas, sX, sY, alpha);
            }
        }
        canvas.restore();
        afterDraw(canvas, sX, sY, alpha);
    }


    @Override
    public void setWidth(float width) {
        // 不允许设置
    }

    @Override
    public void setHeight(float height) {
        // 不允许设置
    }
}
