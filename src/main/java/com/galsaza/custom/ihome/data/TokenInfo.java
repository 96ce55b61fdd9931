/*
 * Token string plus a validity flag set by the constructor; the no-argument form leaves them null
 * and false.
 */
package com.galsaza.custom.ihome.data;

public class TokenInfo {
    private String token;
    private boolean valid;

    public TokenInfo() {
    }

    ;

    public TokenInfo(String token, boolean valid) {
        this.token = token;
        this.valid = valid;
    }

    ;

    public String getToken() {
        return token;
    }
}
