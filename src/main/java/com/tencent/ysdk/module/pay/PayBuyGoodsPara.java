package com.tencent.ysdk.module.pay;

/**
 * What the game passes to buy goods. tokenType: 1 order token from the game server, 3 order
 * signed by the SDK.
 */
public class PayBuyGoodsPara {
    public String zoneId = "";
    public String unit = "";
    public String payChannel = "";
    public String prodcutId = "";
    public String goodsTokenUrl = "";
    public String reserv = "";
    public String ysdkExt = "";
    public String saveValue = "";
    public boolean isShowNum;
    public boolean isCanChange;
    public int mallType;
    public int tokenType;
    public int gameLogo;
    public byte[] resData;
}
