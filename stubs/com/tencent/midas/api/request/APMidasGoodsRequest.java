/*
 * Stand-in for the payment SDK's goods request: the order fields the SDK sets.
 */
package com.tencent.midas.api.request;

public class APMidasGoodsRequest extends APMidasBaseRequest {
    public int mallType;
    public int tokenType;
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public String reserv = "";
    public int gameLogo;
    public String unit = "";
    public boolean showNum;
    public String payChannel = "";

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setShowNum(boolean showNum) {
        this.showNum = showNum;
    }

    public void setPayChannel(String payChannel) {
        this.payChannel = payChannel;
    }
}
