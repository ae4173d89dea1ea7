/*
 * Shows the privacy statement page in the main layout's web view and closes itself when the close
 * button is pressed. It is opened from the first link on the agreement screen, and cutout mode
 * lets its window draw into the notch area where the system supports it.
 */
package com.quarorio.cocos.libandroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PrivateActivity extends Activity {

    private void closeActivity(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.mainLayout);
        WebView webView = (WebView) findViewById(IdRes.webView);
        webView.loadUrl("http://www.publisher.example/Product/kydbqtsm.html");
        ((Button) findViewById(IdRes.closeButton)).setOnClickListener(this::closeActivity);

        SdkManager.enableCutoutMode(getWindow());
    }

}
