/*
 * Shows the user agreement page in the main layout's web view and is opened from the second link
 * on the agreement screen. The close button finishes it, and cutout mode is applied to its window
 * the same way as on the other screens.
 */
package com.quarorio.cocos.libandroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class ProtocolActivity extends Activity {

    private void closeActivity(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.mainLayout);
        WebView webView = (WebView) findViewById(IdRes.webView);
        webView.loadUrl("http://www.publisher.example/Product/kydbqtxy.html");
        ((Button) findViewById(IdRes.closeButton)).setOnClickListener(this::closeActivity);

        SdkManager.enableCutoutMode(getWindow());
    }
}
