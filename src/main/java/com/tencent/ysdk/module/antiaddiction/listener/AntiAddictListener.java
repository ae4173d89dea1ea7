package com.tencent.ysdk.module.antiaddiction.listener;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * The game's anti-addiction listener, registered through setAntiAddictListener.
 */
public interface AntiAddictListener {
    /**
     * One instruction from the server (at login or during play), on the main thread; the game
     * reports carrying it out with reportAntiAddictExecute.
     */
    void OnAntiAddictNotify(AntiAddictRet ret);
}
