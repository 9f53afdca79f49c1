/*
 * Describes a GIF: a type tag, URL, width, height and source. getImGifInfo copies the origin URL,
 * origin size and source from a GifData and sets the type to "Gif". Setters return this, which
 * lets that chain work.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.gif.GifData;

@Keep
@SuppressWarnings({"UnusedReturnValue", "CanBeFinal"})
public class ImGifInfo {
    private String infoType;  //Gif
    private String url;
    // Width and height read 0 until set.
    private int width;
    private int height;
    private String from;

    public static ImGifInfo getImGifInfo(@NonNull GifData gifData) {
        // Width and height come from the origin dimensions; an origin of 480 by 270 gives width
        // 480 and height 270.
        return new ImGifInfo().setInfoType("Gif")
                .setUrl(gifData.getOriginUrl())
                .setWidth(gifData.getOriginWidth())
                .setHeight(gifData.getOriginHeight())
                .setFrom(gifData.getFrom());
    }

    public String getFrom() {
        return from;
    }

    public int getHeight() {
        return height;
    }

    public String getInfoType() {
        return infoType;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public ImGifInfo setFrom(String from) {
        this.from = from;
        return this;
    }

    public ImGifInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImGifInfo setInfoType(String infoType) {
        this.infoType = infoType;
        return this;
    }

    public ImGifInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImGifInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    @Override
    public String toString() {
        // The from value is printed without quotes, unlike the other string fields.
        return "ImGifInfo{" +
                "infoType='" + infoType + '\'' +
                ", url='" + url + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", from=" + from +
                '}';
    }
}
