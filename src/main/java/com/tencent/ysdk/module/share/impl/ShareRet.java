/*
 * Result record for one share; the error codes group by platform in thousands, 1001-1002 QQ,
 * 2001-2006 WX and 3001-3002 BBS, with 0 for success.
 */
package com.tencent.ysdk.module.share.impl;

/**
 * Result of one share. retCode is SUCCESS or one of the ERR_ codes.
 */
public class ShareRet {
    public static final int SUCCESS = 0;
    public static final int ERR_QQ_ERR_USER_CANCEL = 1001;
    public static final int ERR_QQ_ERR_COMM = 1002;
    public static final int ERR_WX_ERR_USER_CANCEL = 2001;
    public static final int ERR_WX_ERR_ERR_COMM = 2002;
    public static final int ERR_WX_ERR_SENT_FAILED = 2003;
    public static final int ERR_WX_ERR_AUTH_DENIED = 2004;
    public static final int ERR_WX_ERR_UNSUPPORT = 2005;
    public static final int ERR_WX_ERR_UNKNOWN = 2006;
    public static final int ERR_BBS_USER_CANCEL = 3001;
    public static final int ERR_BBS_ERR_COMM = 3002;

    public enum ShareType {
        QQFriend, QZone, WXFriend, WXTimeLine, BBS, QQFriendURL, QZoneURL, WXFriendURL, WXTimeLineURL
    }

    public int retCode;
    public String retMsg = "";
    /**
     * Has no default, so it stays null until the result is filled in.
     */
    public ShareType shareType;
    public String url = "";
    public String extInfo = "";
    public boolean isFromCap;

    @Override
    public String toString() {
        // shareType prints as its enum name, or as null when unset.
        return "ShareRet{retCode=" + retCode + ", retMsg='" + retMsg + "', shareType=" + shareType + ", url='" + url
                + "', extInfo='" + extInfo + "', isFromCap=" + isFromCap + "}";
    }
}
