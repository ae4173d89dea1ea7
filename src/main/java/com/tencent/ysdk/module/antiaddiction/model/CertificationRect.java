package com.tencent.ysdk.module.antiaddiction.model;

/**
 * Real-name certification state: either an error (errorCode, msg) or the state itself
 * (isRealName, adultType).
 */
public class CertificationRect {
    public int errorCode;
    public String msg = "";
    public int isRealName;
    public int adultType;

    public CertificationRect(int errorCode, String msg) {
        this.errorCode = errorCode;
        this.msg = msg;
    }

    public CertificationRect(int isRealName, int adultType) {
        this.isRealName = isRealName;
        this.adultType = adultType;
    }
}
