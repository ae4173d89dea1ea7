package com.tencent.ysdk.framework.common;

/**
 * Login platforms. val() is the int stored in login records (UserLoginRet.platform); pfStr() is
 * the short name used in logs and stats.
 */
public enum ePlatform {
    None(0, "none"),
    QQ(1, "qq"),
    WX(2, "wx"),
    MyApp(3, "myapp"),
    Guest(7, "guest"),
    PriteDor(8, "pritedor");

    private final int value;
    private final String pf;

    ePlatform(int value, String pf) {
        this.value = value;
        this.pf = pf;
    }

    public int val() {
        return value;
    }

    public String pfStr() {
        return pf;
    }

    public String platformStr() {
        return name() + "(" + value + ")";
    }

    /** Unknown values give None. */
    public static ePlatform getEnum(int value) {
        for (ePlatform p : values()) {
            if (p.value == value) {
                return p;
            }
        }
        return None;
    }
}
