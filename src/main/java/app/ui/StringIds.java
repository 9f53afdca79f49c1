/*
 * Exposes two string resource ids from the image-edit library's editimage R class under neutral
 * names.
 */
package app.ui;

public abstract class StringIds {
    public static final int firstStringId;
    public static final int secondStringId;

    static {
        firstStringId = com.xinlan.imageeditlibrary.editimage.R.string.app_name;
        secondStringId = com.xinlan.imageeditlibrary.editimage.R.string.loading_img;
    }
}
