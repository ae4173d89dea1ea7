/*
 * Stand-in for the payment SDK's pay callback interface.
 */
package com.tencent.midas.api;

public interface IAPMidasPayCallBack {
    /** The pay result; response may be null. */
    void MidasPayCallBack(APMidasResponse response);

    void MidasPayNeedLogin();
}
