package com.zenrimex.cyvabex.bean;

import androidx.annotation.DrawableRes;
import androidx.annotation.Keep;

/**
 * A game of the in-call game list: the web game with its picture and name, and whether only
 * premium users may play it.
 */
@Keep
public class GameListBean extends GameBean {

    @DrawableRes
    private final int gameImgRes;
    private final String gameName;
    private final boolean needPremium;
    private boolean showNew;

    public GameListBean(String url, String gameId, @DrawableRes int gameImgRes, String gameName, boolean needPremium) {
        super(url, gameId);
        this.gameImgRes = gameImgRes;
        this.gameName = gameName;
        this.needPremium = needPremium;
    }

    public int getGameImgRes() {
        return gameImgRes;
    }

    public String getGameName() {
        return gameName;
    }

    public boolean isNeedPremium() {
        return needPremium;
    }

    /**
     * Whether the list marks the game as new.
     */
    public boolean isShowNew() {
        return showNew;
    }
}
