package com.tencent.ysdk.module.user.impl.wx.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.lang.reflect.Method;

import res.ResourceUtil;

/**
 * The WeChat QR login screen (layout com_tencent_ysdk_qrcode from the plugin's resources). It
 * starts the login on create; Back cancels it.
 */
public class QRActivity extends Activity {
    private IQRCodePresenter presenter;

    public static void enterActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QRActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the presenter, which looks its views up on this activity.
        setContentView(LayoutInflater.from(YsdkCore.getInstance().getPluginContext())
                .inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_qrcode"), null));
        presenter = getPresenter();
        presenter.auth();
    }

    /** From the package-private YSDKInnerApi.getQRPresenter, reached the way YSDKApi reaches it. */
    private IQRCodePresenter getPresenter() {
        try {
            Method method = Class.forName("com.tencent.ysdk.shell.framework.YSDKInnerApi")
                    .getDeclaredMethod("getQRPresenter", Activity.class);
            method.setAccessible(true);
            return (IQRCodePresenter) method.invoke(null, this);
        } catch (Exception e) {
            Logger.e("YSDK", e);
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        presenter.responseAuthCancel();
    }

    @Override
    protected void onDestroy() {
        presenter.endAuth();
        super.onDestroy();
    }
}
