package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

/**
 * Set by the game when the SDK cannot capture the game's screen itself (e.g. a GL surface).
 */
public interface IScreenImageCapturer {
    Bitmap capture();
}
