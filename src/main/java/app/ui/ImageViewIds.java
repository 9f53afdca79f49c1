/*
 * Holds four view ids taken from the image-edit library's generated R class, assigned once in a
 * static initializer so other code can use them through these constant names.
 */
package app.ui;

public abstract class ImageViewIds {
    public static final int imageViewId;
    public static final int titleViewId;
    public static final int contentViewId;
    public static final int footerViewId;

    static {
        imageViewId = com.xinlan.imageeditlibrary.imageview.R.id.main_image;
        titleViewId = com.xinlan.imageeditlibrary.imageview.R.id.action_text;
        contentViewId = com.xinlan.imageeditlibrary.imageview.R.id.sub_itemlist_hsv;
        footerViewId = com.xinlan.imageeditlibrary.imageview.R.id.sub_module_list;
    }
}
