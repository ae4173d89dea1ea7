/*
 * Holds a login result for the game: public result and identity fields, private loginType,
 * userType and regChannel behind accessors, and a vector of tokens. The copy constructor and copy
 * duplicate a record without sharing tokens, and the token getters pick a token type from platform
 * before the lookup.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Login result handed to the game. loginType: 0 login, 1 local record, 2 auto login, 3 logout.
 */
public class UserLoginRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public String open_id = "";
    public String nick_name = "";
    public String pf = "";
    public String pf_key = "";
    public long create_timestamp;
    public long update_timestamp;
    public int errorCode;
    public boolean hasAddictInstructions;
    public Vector<UserToken> token = new Vector<UserToken>();

    private int loginType;
    private int userType;
    private String regChannel = "";

    public UserLoginRet() {
    }

    /** A null source leaves the defaults. */
    public UserLoginRet(UserLoginRet src) {
        if (src != null) {
            // copy reads src's fields directly, so this guard is what lets a null source through
            // without a NullPointerException.
            copy(src);
        }
    }

    /** Copies every field; the tokens are copied one by one, not shared. */
    public void copy(UserLoginRet src) {
        ret = src.ret;
        flag = src.flag;
        // Strings are shared by reference, which is harmless because they are immutable; only
        // UserToken objects, whose fields are public and writable, need fresh copies.
        msg = src.msg;
        platform = src.platform;
        open_id = src.open_id;
        nick_name = src.nick_name;
        pf = src.pf;
        pf_key = src.pf_key;
        create_timestamp = src.create_timestamp;
        update_timestamp = src.update_timestamp;
        errorCode = src.errorCode;
        hasAddictInstructions = src.hasAddictInstructions;
        loginType = src.loginType;
        userType = src.userType;
        regChannel = src.regChannel;
        // A new vector is built rather than clearing the old one, so a caller still holding the
        // previous token list keeps it unchanged.
        token = new Vector<UserToken>();
        for (UserToken t : src.token) {
            UserToken c = new UserToken();
            c.type = t.type;
            c.value = t.value;
            c.expiration = t.expiration;
            token.add(c);
        }
    }

    /** The first token of that type, or a new empty token (not added) when there is none. */
    public UserToken getTokenByType(int type) {
        for (UserToken t : token) {
            if (t.type == type) {
                // This is the stored token itself, so writing to it changes this record.
                return t;
            }
        }
        // The fallback lets getAccessToken and getPayToken read value without a null check.
        return new UserToken();
    }

    /** QQ: token type 1; WX: type 3. */
    public String getAccessToken() {
        // Only platform 2 selects type 3; every other value, such as 7 or 0, falls to type 1.
        return getTokenByType(platform == 2 ? 3 : 1).value;
    }

    /** QQ: token type 2; WX: its access token (type 3); guest: the guest id (type 5). */
    public String getPayToken() {
        // Type 2 is the default for every platform except 2 and 7; for example platform 3 reads
        // the type-2 token.
        int type = 2;
        if (platform == 2) {
            type = 3;
        } else if (platform == 7) {
            type = 5;
        }
        return getTokenByType(type).value;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public void setRegChannel(String regChannel) {
        this.regChannel = regChannel;
    }

    @Override
    public String toString() {
        // Leaves out errorCode, hasAddictInstructions and regChannel; token prints in Vector's
        // list form through UserToken.toString.
        return "ret : " + ret + "\n"
                + "flag : " + flag + "\n"
                + "msg : " + msg + "\n"
                + "platform : " + platform + "\n"
                + "open_id : " + open_id + "\n"
                + "nick_name : " + nick_name + "\n"
                + "pf : " + pf + "\n"
                + "pf_key : " + pf_key + "\n"
                + "login_type : " + loginType + "\n"
                + "user_type : " + userType + "\n"
                + "create_timestamp : " + create_timestamp + "\n"
                + "update_timestamp : " + update_timestamp + "\n"
                + "token : " + token + "\n";
    }
}
