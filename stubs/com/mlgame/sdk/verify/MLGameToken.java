// Stand-in for the MLGame channel SDK's login token.
package com.mlgame.sdk.verify;

public class MLGameToken {
    private final boolean suc;
    private final String userID;
    private final String token;

    public MLGameToken(boolean suc, String userID, String token) {
        this.suc = suc;
        this.userID = userID;
        this.token = token;
    }

    public boolean isSuc() {
        return suc;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }
}
