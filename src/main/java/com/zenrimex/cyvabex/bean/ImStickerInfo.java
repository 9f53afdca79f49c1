package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * User data (JSON) of a sticker message: the sticker's file name.
 */
@Keep
public class ImStickerInfo {

    private String infoType;

    private String fileName;

    public ImStickerInfo() {
    }

    /** As the chat screen sends it: the type ("Sticker") and the sticker's file name. */
    public ImStickerInfo(String infoType, String fileName) {
        this.infoType = infoType;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
