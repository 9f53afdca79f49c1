/*
 * Exposes the image-edit library's edit-image activity layout id under a constant name.
 */
package app.ui;

public abstract class LayoutIds {
    public static final int layoutId;

    static {
        layoutId = com.xinlan.imageeditlibrary.imageview.R.layout.activity_edit_image;
    }
}
