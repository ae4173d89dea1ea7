/*
 * Result record handed to PayListener, with public fields defaulting to zero or to empty strings.
 */
package com.tencent.ysdk.module.pay;

/**
 * Result of a payment. ret 0 = success; payState -1 = not paid, 0 = paid.
 */
public class PayRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int platform;
    public int payChannel;
    public int payState;
    public int provideState;
    public int realSaveNum;
    public String extendInfo = "";
    public String payReserve1 = "";
    public String payReserve2 = "";
    public String payReserve3 = "";
    public String ysdkExtInfo = "";

    @Override
    public String toString() {
        // Prints every field in declaration order on one line, quoting string fields; a null
        // string prints as null rather than throwing, since concatenation converts it.
        return "PayRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', platform=" + platform
                + ", payChannel=" + payChannel + ", payState=" + payState + ", provideState=" + provideState
                + ", realSaveNum=" + realSaveNum + ", extendInfo='" + extendInfo + "', payReserve1='" + payReserve1
                + "', payReserve2='" + payReserve2 + "', payReserve3='" + payReserve3 + "', ysdkExtInfo='"
                + ysdkExtInfo + "'}";
    }
}
