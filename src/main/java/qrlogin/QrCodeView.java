/*
 * Holds the three views of the scan-code screen, looked up by name in the presenter's Activity,
 * and toggles them from the presenter's OAuth callbacks. The loading and qrLoaded flags make each
 * show and hide idempotent, since a repeat call returns early. showScanTips changes the tip only
 * while a code is shown.
 */
package qrlogin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import res.ResourceUtil;

public class QrCodeView {

    private boolean loading;
    private boolean qrLoaded;
    private ImageView qrImage;
    private TextView tipsText;
    private ProgressBar loadingBar;

    /**
     * The views are looked up once here, so the Activity's layout must already be set when the
     * presenter is built.
     */
    public QrCodeView(WxQrPresenter presenter) {
        Activity activity = presenter.getActivity();
        this.qrImage = activity.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_qrCodeIm"));
        this.tipsText = activity.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_tipsTv"));
        this.loadingBar = activity.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_loadingIm"));
    }

    public void hideLoading() {
        if (!loading) {
            return;
        }
        this.loading = false;
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public void showQrCode(byte[] qrCode) {
        // A null buffer leaves the view unchanged and qrLoaded false, so a later call with real
        // bytes still shows the code.
        if (qrLoaded || qrCode == null) {
            return;
        }
        qrImage.setVisibility(View.VISIBLE);
        // decodeByteArray returns null for bytes it cannot decode; the image is then cleared while
        // qrLoaded still becomes true.
        Bitmap bitmap = BitmapFactory.decodeByteArray(qrCode, 0, qrCode.length);
        qrImage.setImageBitmap(bitmap);
        this.qrLoaded = true;
        tipsText.setText("请用手机微信扫描二维码登录");
    }

    public void hideQrCode() {
        if (!qrLoaded) {
            return;
        }
        this.qrLoaded = false;
        qrImage.setVisibility(View.INVISIBLE);
        tipsText.setText("");
    }

    public void showLoading() {
        if (loading) {
            return;
        }
        loading = true;
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showScanTips() {
        if (!qrLoaded) {
            return;
        }
        tipsText.setText("请在手机上完成授权操作");
    }
}
