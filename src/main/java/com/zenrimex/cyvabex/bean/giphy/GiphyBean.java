/*
 * Maps the GIF service's JSON for Gson: a list of GIFs, each with a title and an images object
 * whose fields pick out six named renditions. SerializedName maps each rendition's snake_case key
 * onto a camelCase field, and the key original lands in origin. Nothing is filled in or checked
 * beyond what the JSON holds, so the list, a rendition or any field is null when its key is
 * absent.
 */
package com.zenrimex.cyvabex.bean.giphy;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response (JSON) of the GIF service's search and trending calls: the GIFs, each with its title
 * and its renditions in several sizes.
 */
@Keep
public class GiphyBean {

    /**
     * This is null, not empty, when the response has no data key, so callers have to check it
     * before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    @Keep
    public static class DataBean {
        private String title;
        /**
         * The images key matches this field's name, so no annotation is needed.
         */
        private GifBean images;

        public String getTitle() {
            return title;
        }

        public GifBean getImages() {
            return images;
        }

        @Keep
        public static class GifBean {
            /**
             * The string inside SerializedName has to match the service's key exactly, while the
             * field name itself can change without affecting parsing.
             */
            @SerializedName("preview_gif")
            private ImageObjectBean previewGifBean;
            @SerializedName("fixed_width_small")
            private ImageObjectBean fixedWidthSmallBean;
            @SerializedName("fixed_height_small")
            private ImageObjectBean fixedHeightSmallBean;
            @SerializedName("fixed_width")
            private ImageObjectBean fixedWidthBean;
            @SerializedName("fixed_height")
            private ImageObjectBean fixedHeightBean;
            @SerializedName("original")
            private ImageObjectBean origin;

            public ImageObjectBean getPreviewGifBean() {
                return previewGifBean;
            }

            public ImageObjectBean getFixedWidthSmallBean() {
                return fixedWidthSmallBean;
            }

            public ImageObjectBean getFixedHeightSmallBean() {
                return fixedHeightSmallBean;
            }

            public ImageObjectBean getFixedWidthBean() {
                return fixedWidthBean;
            }

            public ImageObjectBean getFixedHeightBean() {
                return fixedHeightBean;
            }

            public ImageObjectBean getOrigin() {
                return origin;
            }

            /**
             * One rendition: its address, size in pixels and file size in bytes.
             */
            @Keep
            public static class ImageObjectBean {
                private String url;
                /**
                 * Because width and height are in pixels, a layout can keep a rendition's shape: a
                 * 200 by 150 rendition scaled to 100 wide is 75 high.
                 */
                private int width;
                private int height;
                private long size;

                public String getUrl() {
                    return url;
                }

                public int getWidth() {
                    return width;
                }

                public int getHeight() {
                    return height;
                }

                public long getSize() {
                    return size;
                }
            }
        }
    }
}
