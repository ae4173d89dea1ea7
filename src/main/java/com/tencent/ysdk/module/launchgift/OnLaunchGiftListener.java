package com.tencent.ysdk.module.launchgift;

/**
 * The game's listener for a gift brought by a launch from the app store.
 */
public interface OnLaunchGiftListener {
    void notifyTorvaTec(String giftId, long giftTimestamp, String giftToken);
}
