/*
 * Holds one GIF as a small preview rendition and a larger original rendition, each with a URL and
 * pixel size, plus an optional title and a source label. GiphyRequests.parseGifs creates these
 * objects with "GIPHY" as the source. The fields are public and mutable.
 */
package app.gif;

import android.content.Context;
import android.text.TextUtils;

import app.res.StringIds;

public class GifData {

    /**
     * The preview fields describe the rendition chosen by parseGifs as the smallest available.
     */
    public String previewUrl;

    public int previewWidth;

    public int previewHeight;

    /**
     * Despite the name, parseGifs stores a fixed-size large rendition here whenever one exists.
     */
    public String originUrl;

    public int originWidth;

    public int originHeight;

    public String title;

    public String from;

    public GifData(String previewUrl, int previewWidth, int previewHeight, String originUrl, int originWidth, int originHeight, String title, String from) {
        this.previewUrl = previewUrl;
        this.previewWidth = previewWidth;
        this.previewHeight = previewHeight;
        this.originUrl = originUrl;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.title = title;
        this.from = from;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public String getFrom() {
        return from;
    }

    /** The URL that a sent GIF message carries: the original, as ImGifInfo records it. */
    public String getUrl(Context context) {
        // The Context argument is not used; the original URL is returned as is.
        return getOriginUrl();
    }

    /**
     * Blank or null titles fall back to a localized default. For example, "  Cat  " gives "[Cat]",
     * while null or "   " gives the default string, upper-cased with the default locale and
     * wrapped in brackets.
     */
    public String getDisplayTitle(Context context) {
        String trimmedTitle = null;
        if (title != null) {
            trimmedTitle = title.trim();
        }
        if (!TextUtils.isEmpty(trimmedTitle)) {
            return "[" + trimmedTitle + "]";
        }
        return "[" + context.getString(StringIds.gifDefaultTitle).toUpperCase() + "]";
    }

    @Override
    public String toString() {
        // Lists every field, so the debug output includes both URLs.
        return "GifData{" +
                "previewUrl='" + previewUrl + '\'' +
                ", previewWidth=" + previewWidth +
                ", previewHeight=" + previewHeight +
                ", originUrl='" + originUrl + '\'' +
                ", originWidth=" + originWidth +
                ", originHeight=" + originHeight +
                ", title='" + title + '\'' +
                ", from=" + from +
                '}';
    }

}
