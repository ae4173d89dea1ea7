package com.tencent.ysdk.module.pay;

/**
 * One item to buy: price in the smallest currency unit, num the count.
 */
public class PayItem {
    public String id = "";
    public String name = "";
    public String desc = "";
    public String unit = "";
    public int price;
    public int num;
}
