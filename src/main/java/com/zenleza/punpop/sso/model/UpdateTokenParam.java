/*
 * An immutable holder that pairs a device id, a token and a user name, all set once.
 */
package com.zenleza.punpop.sso.model;

public class UpdateTokenParam
{
    final String deviceId;
    final String token;
    final String username;
    public UpdateTokenParam(String deviceId, String token, String username)
    {
        this.deviceId = deviceId;
        this.token = token;
        this.username = username;
    }
}
