package app.share2;

import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;

/**
 * Captures the game's screen through the capturer the game set with setScreenCapturer.
 */
class ScreenCapturer {
    private IScreenImageCapturer capturer;

    void setCapturer(IScreenImageCapturer capturer) {
        this.capturer = capturer;
    }

    /** null while the game has set no capturer. */
    Bitmap capture() {
        return capturer == null ? null : capturer.capture();
    }
}
