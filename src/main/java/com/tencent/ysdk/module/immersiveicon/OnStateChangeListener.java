package com.tencent.ysdk.module.immersiveicon;

/**
 * The game's listener for immersive-icon state changes.
 */
public interface OnStateChangeListener {
}
