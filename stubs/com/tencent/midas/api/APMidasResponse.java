/*
 * Stand-in for the payment SDK's pay result. A new one reports failure (resultCode -1), never paid.
 */
package com.tencent.midas.api;

public class APMidasResponse {
    /** 0 paid, 2 cancelled, anything else failed. */
    public int resultCode = -1;
    public String resultMsg = "";
    public int payChannel;
    public int payState = -1;
    public int provideState = -1;
    public int realSaveNum;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
}
