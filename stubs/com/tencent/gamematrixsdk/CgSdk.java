/*
 * Stand-in for the cloud-play SDK's entry class. There is no cloud host here: the game never runs
 * in a cloud environment, cloud login is not supported and game events go nowhere.
 */
package com.tencent.gamematrixsdk;

public class CgSdk {
    private static final CgSdk instance = new CgSdk();

    public static CgSdk getInstance() {
        return instance;
    }

    /** Outside a cloud game init fails; the caller then keeps cloud login and events off. */
    public void init() {
        throw new IllegalStateException("not in a cloud environment");
    }

    /** The stand-in sends no events. */
    public void register(CgSdkEvent listener) {
    }

    public boolean isZennoRioEnv() {
        return false;
    }

    /** platform is "qq" or "wechat"; true would mean the cloud host logs the user in. */
    public boolean loginWith(String platform) {
        return false;
    }

    public void sendGameEvent(String jsonStr) {
    }
}
