package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

/**
 * User data (JSON) of a sticker message: the sticker's file name.
 */
@Keep
public class ImStickerInfo {

    private String fileName;

    public String getFileName() {
        return fileName;
    }
}
