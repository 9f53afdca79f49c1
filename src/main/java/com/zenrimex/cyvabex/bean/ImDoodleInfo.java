/*
 * Holds a doodle's data for Gson serialization. infoType defaults to "Doodle", and the constructor
 * fills only size, localPath and imagePath, leaving url and encryptedUrl null and fileExpiryDate 0
 * until their setters run.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ImDoodleInfo {
    private String infoType = "Doodle";
    private int size;
    private String localPath;
    private String url;
    private long fileExpiryDate;
    /**
     * Fixes the JSON key as encryptedUrl, independent of the Java field name.
     */
    @SerializedName("encryptedUrl")
    private String encryptedUrl;

    private String imagePath;

    /**
     * size and the two paths are stored as given, with no checks for null or range.
     */
    public ImDoodleInfo(int size, String localPath, String imagePath) {
        this.size = size;
        this.localPath = localPath;
        this.imagePath = imagePath;
    }


    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getLocalPath() {
        return localPath;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFileExpiryDate(long fileExpiryDate) {
        this.fileExpiryDate = fileExpiryDate;
    }

    public long getFileExpiryDate() {
        return fileExpiryDate;
    }

    public void setEncryptedUrl(String encryptedUrl) {
        this.encryptedUrl = encryptedUrl;
    }

    public String getEncryptedUrl() {
        return encryptedUrl;
    }


    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * encryptedUrl is left out of this text, while every other field is printed.
     */
    @Override
    public String toString() {
        return "ImDoodleInfo{" +
                "infoType='" + infoType + '\'' +
                ", size=" + size +
                ", localPath='" + localPath + '\'' +
                ", url='" + url + '\'' +
                ", fileExpiryDate=" + fileExpiryDate +
                ", imagePath='" + imagePath + '\'' +
                '}';
    }
}
