/*
 * Each showImages call builds a full-screen Dialog holding one ImageView that AdImageLoader fills
 * from the URL list. A click listener keeps its own index and steps through the list, dismissing
 * the dialog once it passes the end.
 */
package com.tencent.ysdk.shell.framework.web.browser.image.viewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.ArrayList;

import app.ad.AdImageLoader;

/**
 * Shows pictures from their URLs full screen, over the game's activity: the one at the given
 * position first; a tap shows the next, and after the last one closes the viewer, as does back.
 */
public class ImageViewerLauncher {
    private static volatile ImageViewerLauncher instance;
    private final Context context;

    private ImageViewerLauncher(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument: the instance keeps the Context it was first built
     * with.
     */
    public static ImageViewerLauncher getInstance(Context context) {
        if (instance == null) {
            synchronized (ImageViewerLauncher.class) {
                if (instance == null) {
                    instance = new ImageViewerLauncher(context);
                }
            }
        }
        return instance;
    }

    public void showImages(final ArrayList<String> urls, final int position) {
        // A non-Activity context falls back to YsdkCore's current activity, since a Dialog needs
        // an activity window to show in.
        Activity host = context instanceof Activity ? (Activity) context : YsdkCore.getInstance().getCurrentActivity();
        final Dialog dialog = new Dialog(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final ImageView image = new ImageView(host);
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setOnClickListener(new View.OnClickListener() {
            // Each dialog's listener has its own counter, starting at the first position shown.
            private int shown = position;

            @Override
            public void onClick(View v) {
                shown++;
                // With 3 URLs and position 1, the first tap shows index 2; the second makes shown
                // 3 and dismisses.
                if (shown < urls.size()) {
                    AdImageLoader.loadInto(urls.get(shown), image, null);
                } else {
                    dialog.dismiss();
                }
            }
        });
        // A position at or past the end leaves the view plain black, and the first tap then
        // dismisses.
        if (position < urls.size()) {
            AdImageLoader.loadInto(urls.get(position), image, null);
        }
        dialog.setContentView(image);
        dialog.show();
    }
}
