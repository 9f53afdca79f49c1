/*
 * Holds a message file's cloud URLs, local paths, pixel-free sizes and timings as a plain
 * Gson-mapped object with getters and setters. It does not extend RealmObject, so it lives only
 * inside the JSON text that carries it. With Gson's default naming, each field's JSON key is its
 * Java name, apart from the two annotated local paths.
 */
package com.zenrimex.cyvabex.db;

import com.google.gson.annotations.SerializedName;

/**
 * The file of a photo, movie, voice or doodle message: its cloud URLs, the local copies and what
 * the bubble shows. It travels as the JSON content of the call log (JsonParser); the local paths
 * keep the JSON names "localPath" and "thumbnailLocalPath" that ROFileUrl.toJson may leave out.
 * Sizes are bytes, duration is seconds, fileExpiryDate is a server time in ms.
 */
public class ROFileUrl {

    /**
     * url2, originalUrl and movieUrl have no setters here, so they are filled from parsed JSON or
     * by direct field access.
     */
    public String url2;
    public String encryptedUrl;
    public String originalUrl;
    public String movieUrl;
    /**
     * Gson maps the key "localPath" to this field, so the field can be renamed freely, but
     * changing the annotation's value would stop older stored JSON from loading this path.
     */
    @SerializedName("localPath")
    public String localUriString;
    /**
     * The same holds for "thumbnailLocalPath".
     */
    @SerializedName("thumbnailLocalPath")
    public String previewFilePath;
    public int width;
    public int height;
    public int thumbnailWidth;
    public int thumbnailHeight;
    /**
     * Like width, duration and the other numbers, this stays 0 when its key is absent from the
     * JSON.
     */
    public long size;
    public long length;
    public long duration;
    /**
     * These are held as text, not numbers, so they cannot take part in arithmetic without being
     * parsed.
     */
    public String movieSize;
    public String movieTime;
    public String md5;
    public String suffix;
    /**
     * The value 0 here means the JSON carried no expiry.
     */
    public long fileExpiryDate;

    public String getUrl2() {
        return url2;
    }

    public String getEncryptedUrl() {
        return encryptedUrl;
    }

    public void setEncryptedUrl(String encryptedUrl) {
        this.encryptedUrl = encryptedUrl;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getMovieUrl() {
        return movieUrl;
    }

    public String getLocalUriString() {
        return localUriString;
    }

    public void setLocalUriString(String localUriString) {
        this.localUriString = localUriString;
    }

    public String getPreviewFilePath() {
        return previewFilePath;
    }

    public void setPreviewFilePath(String previewFilePath) {
        this.previewFilePath = previewFilePath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMovieSize() {
        return movieSize;
    }

    public void setMovieSize(String movieSize) {
        this.movieSize = movieSize;
    }

    public String getMovieTime() {
        return movieTime;
    }

    public void setMovieTime(String movieTime) {
        this.movieTime = movieTime;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getFileExpiryDate() {
        return fileExpiryDate;
    }

    public void setFileExpiryDate(long fileExpiryDate) {
        this.fileExpiryDate = fileExpiryDate;
    }
}
