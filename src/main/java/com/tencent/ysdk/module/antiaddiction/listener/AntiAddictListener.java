package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * The game's anti-addiction listener, registered through setAntiAddictListener.
 */
public interface AntiAddictListener {
}
