package com.tencent.ysdk.module.antiaddiction.listener;

/**
 * The game's listener for the closing of the real-name registration window.
 */
public interface AntiRegisterWindowCloseListener {
}
