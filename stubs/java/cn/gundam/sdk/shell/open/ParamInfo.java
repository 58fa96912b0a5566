/*
 * Stand-in for the UC game SDK's game parameters (cn.gundam.sdk.shell.open.ParamInfo), which no
 * registry serves: the game id UC gave the game and the orientation it runs in, given at init.
 */
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;
    private UCOrientation orientation = UCOrientation.PORTRAIT;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public UCOrientation getOrientation() {
        return orientation;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
