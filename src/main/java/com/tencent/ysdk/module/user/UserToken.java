package com.tencent.ysdk.module.user;

/**
 * One token of a login record. type: 1 QQ access token, 2 QQ pay token, 3 WX access token,
 * 4 WX refresh token, 5 guest id, 6 cloud session token. expiration is in epoch seconds.
 */
public class UserToken {
    public int type;
    public String value = "";
    public long expiration;

    @Override
    public String toString() {
        return "UserToken{type=" + type + ", value='" + value + "', expiration=" + expiration + "}";
    }
}
