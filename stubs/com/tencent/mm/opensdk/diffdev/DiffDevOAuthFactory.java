/*
 * Stand-in for the WeChat SDK's QR-code OAuth factory. There is no WeChat server here: auth only
 * draws a QR-like picture from the caller's parameters and hands it to the listener on the main
 * thread. Nobody can scan it, so no login ever finishes (until stopAuth).
 */
package com.tencent.mm.opensdk.diffdev;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DiffDevOAuthFactory {
    private static IDiffDevOAuth instance;

    public static synchronized IDiffDevOAuth getDiffDevOAuth() {
        if (instance == null) {
            instance = new LocalOAuth();
        }
        return instance;
    }

    private static class LocalOAuth implements IDiffDevOAuth {
        private static final int CELLS = 25;
        private static final int CELL_PX = 8;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<OAuthListener> listeners = new ArrayList<>();

        @Override
        public boolean auth(String appId, String scope, String nonceStr, String timestamp, String signature,
                            final OAuthListener listener) {
            final byte[] png = drawCode(appId + "|" + scope + "|" + nonceStr + "|" + timestamp + "|" + signature);
            synchronized (listeners) {
                listeners.add(listener);
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (listeners) {
                        if (!listeners.contains(listener)) {
                            return;
                        }
                    }
                    listener.onAuthGotQrcode(null, png);
                }
            });
            return true;
        }

        @Override
        public boolean stopAuth() {
            mainHandler.removeCallbacksAndMessages(null);
            return true;
        }

        @Override
        public void removeAllListeners() {
            synchronized (listeners) {
                listeners.clear();
            }
        }

        /** A square grid, dark cells picked from the text's hash; PNG bytes. */
        private static byte[] drawCode(String text) {
            Bitmap bmp = Bitmap.createBitmap(CELLS * CELL_PX, CELLS * CELL_PX, Bitmap.Config.RGB_565);
            bmp.eraseColor(Color.WHITE);
            // The same five parameters always give the same picture here, where the SDK fetches a
            // new QR code from WeChat for each login.
            long seed = text.hashCode();
            for (int y = 0; y < CELLS; y++) {
                for (int x = 0; x < CELLS; x++) {
                    seed = seed * 6364136223846793005L + 1442695040888963407L;
                    if ((seed >>> 63) != 0) {
                        for (int py = 0; py < CELL_PX; py++) {
                            for (int px = 0; px < CELL_PX; px++) {
                                bmp.setPixel(x * CELL_PX + px, y * CELL_PX + py, Color.BLACK);
                            }
                        }
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            bmp.recycle();
            return out.toByteArray();
        }
    }
}
