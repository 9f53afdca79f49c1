/*
 * Base for adapters that feed items into a grid of images. It holds the context and item list and
 * builds each cell's image view. Loading an image and previewing it are left to subclasses, which
 * receive the view, the item index and the whole list.
 */
package ninegrid;

import android.content.Context;
import android.widget.ImageView;

import com.lzy.ninegrid.NineGridViewWrapper;

import java.util.List;

public abstract class NineGridAdapter<T> {
    public Context context;
    public List<T> items;

    public NineGridAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Each cell starts as a center-cropped wrapper view showing the placeholder, until a
     * subclass's onLoadImage replaces the image.
     */
    public ImageView createImageView(Context context) {
        ImageView imageView = new NineGridViewWrapper(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(PlaceholderResources.PLACEHOLDER_RES);
        return imageView;
    }

    public abstract void onLoadImage(ImageView imageView, int i, List<T> list);

    public abstract void onPreviewImage(ImageView imageView, int i, List<T> list);

    public List<T> getItems() {
        return this.items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }
}
