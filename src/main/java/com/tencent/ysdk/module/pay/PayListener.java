package com.tencent.ysdk.module.pay;

/**
 * The game's listener for payment results.
 */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
