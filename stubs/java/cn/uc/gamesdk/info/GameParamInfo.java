/*
 * Stand-in for the UC game SDK (sign-in and billing service), which no registry serves: only what
 * com.privirix.sdk.uc.UCDelegate calls. Not the real SDK.
 */
package cn.uc.gamesdk.info;

public class GameParamInfo {
    private int gameId;
    private int cpId;
    private int serverId;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setCpId(int cpId) {
        this.cpId = cpId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
