package com.tencent.ysdk.module.user;

/**
 * Profile of a user, as returned in a relation query.
 */
public class PersonInfo {
    public String openId = "";
    public String nickName = "";
    public String pictureMiddle = "";
}
