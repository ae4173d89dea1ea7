package com.tencent.ysdk.module.launchgift;

/**
 * Launch-gift API handed to the game: what the "torvaTec" module offers it.
 */
public interface ILaunchGiftApi {
    /** True while the game was launched from the app store for a gift. */
    boolean checkTorvaTec();

    void regOnTorvaTecListener(OnLaunchGiftListener torvaTecListener);

    void setGameUID(String uid);

    void showTorvaTecView();

    /** The app store's launch parameter. */
    String getYybParam();
}
