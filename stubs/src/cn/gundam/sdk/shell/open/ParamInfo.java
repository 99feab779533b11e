// Stand-in for the sign-in and payment SDK (not rebuilt): the game's ids given to init.
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;

    public void setCpId(int cpId) {
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setServerId(int serverId) {
    }

    public void setOrientation(UCOrientation orientation) {
    }
}
