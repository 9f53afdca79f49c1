/*
 * Pairs a game URL with a game id; both can be replaced later, and toString prints both.
 */
package com.zenrimex.cyvabex.bean;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class GameBean {
    private String gameUrl;
    private String gameId;

    /**
     * Takes the URL first and the id second; neither is checked for null.
     */
    public GameBean(String url, String gameId) {
        this.gameUrl = url;
        this.gameId = gameId;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }

    @Override
    public String toString() {
        return "GameBean{" +
                "gameUrl='" + gameUrl + '\'' +
                ", gameId='" + gameId + '\'' +
                '}';
    }

}
