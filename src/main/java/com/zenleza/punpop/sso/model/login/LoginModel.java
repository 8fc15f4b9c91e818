package com.zenleza.punpop.sso.model.login;

/**
 * Reply of the "token" call, for both a password login and a refresh.
 */
public class LoginModel {
    private String access_token;
    private String refresh_token;
    /**
     * Lifetime of access_token in seconds.
     */
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
