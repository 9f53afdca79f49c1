/*
 * Stand-in for NineGridView (com.lzy.ninegrid), which the registry doesn't serve.
 * Written from the app's callers: lays out up to nine pictures from a ninegrid.NineGridAdapter, one
 * alone at its own size and ratio, four in two columns, others in three, with a "+N" cell when there
 * are more; the adapter loads each picture and is told of a tap on one.
 */
package com.lzy.ninegrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import ninegrid.NineGridAdapter;

public class NineGridView extends ViewGroup {
    public static final int MODE_FILL = 0;
    public static final int MODE_GRID = 1;

    private int singleImageSize = 250;
    private float singleImageRatio = 1.0f;
    private int maxImageSize = 9;
    private int gridSpacing = 3;
    private int mode = MODE_FILL;
    private int columnCount;
    private int rowCount;
    private int gridWidth;
    private int gridHeight;
    private final List<ImageView> imageViews = new ArrayList<>();
    private List<?> items;
    private NineGridAdapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor ignores the attrs argument, so XML layout settings for spacing, single
     * image size and ratio, max count and mode have no effect here; the library's NineGridView
     * reads these from its styleable attributes, while here they take the defaults and can only be
     * changed through the setters.
     */
    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        gridSpacing = (int) (gridSpacing * density);
        singleImageSize = (int) (singleImageSize * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int totalWidth = width - getPaddingLeft() - getPaddingRight();
        if (items != null && !items.isEmpty()) {
            if (items.size() == 1) {
                gridWidth = singleImageSize > totalWidth ? totalWidth : singleImageSize;
                gridHeight = (int) (gridWidth / singleImageRatio);
                if (gridHeight > singleImageSize) {
                    float ratio = singleImageSize * 1.0f / gridHeight;
                    gridWidth = (int) (gridWidth * ratio);
                    gridHeight = singleImageSize;
                }
            } else {
                gridWidth = gridHeight = (totalWidth - gridSpacing * 2) / 3;
            }
            width = gridWidth * columnCount + gridSpacing * (columnCount - 1) + getPaddingLeft() + getPaddingRight();
            height = gridHeight * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (items == null) {
            return;
        }
        int childCount = Math.min(getChildCount(), items.size());
        for (int i = 0; i < childCount; i++) {
            ImageView childView = (ImageView) getChildAt(i);
            int rowNum = i / columnCount;
            int columnNum = i % columnCount;
            int left = (gridWidth + gridSpacing) * columnNum + getPaddingLeft();
            int top = (gridHeight + gridSpacing) * rowNum + getPaddingTop();
            childView.layout(left, top, left + gridWidth, top + gridHeight);
            if (adapter != null) {
                // Each picture is loaded through the adapter here, whereas the library's
                // NineGridView loads pictures through a static image loader that is set with
                // NineGridView.setImageLoader.
                adapter.onLoadImage(childView, i, items);
            }
        }
    }

    public void setAdapter(NineGridAdapter adapter) {
        this.adapter = adapter;
        List<?> list = adapter.getItems();
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int imageCount = list.size();
        if (maxImageSize > 0 && imageCount > maxImageSize) {
            list = list.subList(0, maxImageSize);
            imageCount = list.size();
        }
        rowCount = imageCount / 3 + (imageCount % 3 == 0 ? 0 : 1);
        columnCount = 3;
        if (mode == MODE_GRID) {
            if (imageCount == 4) {
                rowCount = 2;
                columnCount = 2;
            }
        } else if (imageCount == 1) {
            rowCount = 1;
            columnCount = 1;
        } else if (imageCount == 2) {
            rowCount = 1;
            columnCount = 2;
        } else if (imageCount == 4) {
            rowCount = 2;
            columnCount = 2;
        }
        if (items == null) {
            for (int i = 0; i < imageCount; i++) {
                ImageView iv = getImageView(i);
                if (iv == null) {
                    return;
                }
                addView(iv, generateDefaultLayoutParams());
            }
        } else {
            int oldViewCount = items.size();
            int newViewCount = imageCount;
            if (oldViewCount > newViewCount) {
                removeViews(newViewCount, oldViewCount - newViewCount);
            } else if (oldViewCount < newViewCount) {
                for (int i = oldViewCount; i < newViewCount; i++) {
                    ImageView iv = getImageView(i);
                    if (iv == null) {
                        return;
                    }
                    addView(iv, generateDefaultLayoutParams());
                }
            }
        }
        int allCount = adapter.getItems().size();
        if (allCount > maxImageSize) {
            View child = getChildAt(maxImageSize - 1);
            if (child instanceof NineGridViewWrapper) {
                ((NineGridViewWrapper) child).setMoreNum(allCount - maxImageSize);
            }
        }
        items = list;
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        ImageView imageView;
        if (position < imageViews.size()) {
            imageView = imageViews.get(position);
        } else {
            imageView = adapter.createImageView(getContext());
            imageView.setOnClickListener(v -> adapter.onPreviewImage((ImageView) v, position, adapter.getItems()));
            imageViews.add(imageView);
        }
        return imageView;
    }

    public void setGridSpacing(int spacing) {
        gridSpacing = spacing;
    }

    public void setSingleImageSize(int maxImageSize) {
        singleImageSize = maxImageSize;
    }

    public void setSingleImageRatio(float ratio) {
        singleImageRatio = ratio;
    }

    public void setMaxSize(int maxSize) {
        maxImageSize = maxSize;
    }

    public int getMaxSize() {
        return maxImageSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
