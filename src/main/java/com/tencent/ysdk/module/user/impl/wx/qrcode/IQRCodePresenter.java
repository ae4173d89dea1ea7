package com.tencent.ysdk.module.user.impl.wx.qrcode;

/**
 * What the QR login screen asks of its presenter.
 */
public interface IQRCodePresenter {

    /** Fetches and shows a login QR code. */
    void auth();

    /** Stops a running QR login. */
    void endAuth();

    /** Reports the login as cancelled by the user and closes the screen. */
    void responseAuthCancel();
}
