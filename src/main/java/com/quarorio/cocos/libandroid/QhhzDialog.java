/*
 * Dialog that exits the whole app through SdkManager.exitApp when the back key is pressed; the
 * constructors only pass their arguments on to Dialog.
 */
package com.quarorio.cocos.libandroid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class QhhzDialog extends Dialog {
    public QhhzDialog(Context context) {
        super(context);
    }

    public QhhzDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected QhhzDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            SdkManager.getInstance().exitApp();
        }
        // The event still goes on to Dialog's default handling after the exit is requested.
        return super.onKeyDown(keyCode, event);
    }
}
