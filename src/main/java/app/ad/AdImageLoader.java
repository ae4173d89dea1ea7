/*
 * Fetches an ad image from a URL and puts it into an ImageView off the UI thread, then reports the
 * outcome through an ImageLoadCallback. The image is looked up in three places in turn: an
 * in-memory cache of soft references, a file in the app cache directory named by HashUtil.hash of
 * the URL, and the network. A download is written to that file before it is decoded, so a later
 * call, or a call after the memory entry has been reclaimed, reads the file and does not fetch it
 * again.
 */
package app.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ConcurrentHashMap;

import hash.HashUtil;

public class AdImageLoader {
    /**
     * Maps each URL string to a SoftReference holding its decoded Bitmap. The garbage collector
     * may clear a reference, so a present key can still give a null bitmap, and loadBitmap then
     * decodes the file again.
     */
    private static ConcurrentHashMap bitmapCache = new ConcurrentHashMap();

    private static Bitmap decodeFile(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // A false value decodes the full pixel data and not only the image dimensions.
        o.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(f.getPath(), o);
    }

    /**
     * An empty or null URL fails at once on the calling thread without starting a task. Otherwise
     * the load runs in an AsyncTask and the result is applied in onPostExecute.
     */
    public static void loadInto(final String url, final ImageView imageView, final ImageLoadCallback callback) {
        if (TextUtils.isEmpty(url)) {
            Logger.d("Image url is empty");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        (new AsyncTask() {

            // Runs on the UI thread, so the ImageView is set here and not in doInBackground.
            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                try {
                    // A null result means the download, the file creation or the decoding failed
                    // somewhere in loadBitmap.
                    if (result == null || !(result instanceof Bitmap)) {
                        if (callback != null) {
                            callback.onFailure();
                        }
                        Logger.e("Image can`t be load");
                        Logger.e("Url:" + url);
                        return;
                    }

                    imageView.setImageBitmap((Bitmap) result);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Object doInBackground(Object... params) {
                Bitmap bitmap = null;
                try {
                    // A thrown exception still returns null, so onPostExecute reports a failure as
                    // well.
                    bitmap = loadBitmap(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
                return bitmap;
            }

        }).execute(new Object[0]);
        return;
    }

    private static Bitmap decodeIfExists(File file) {
        if (file == null) {
            return null;
        }
        return decodeFile(file);
    }

    /**
     * Returns the cache file for the URL, or null when it can't be created or downloaded. A file
     * that already exists is returned as it is, with no network call.
     */
    private static File downloadToCache(String url) {
        String fileName = HashUtil.hash(url);
        File cacheDir = YsdkCore.getInstance().getContext().getCacheDir();
        File file = new File(cacheDir.toString(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                return null;
            }

            try {
                URL url2 = new URL(url);
                URLConnection conn = url2.openConnection();
                // Copies the response in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buf = new byte[1024];
                int len = 0;
                try (InputStream is = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    while ((len = is.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // drop the incomplete file so a later call downloads again
                file.delete();
                return null;
            }
        }
        return file;
    }

    private static Bitmap loadBitmap(String url) {
        // Reads the memory cache first. The disk-or-network path runs only when there is no entry
        // or its reference has been cleared.
        SoftReference bitmapRef = (SoftReference)bitmapCache.get(url);
        Bitmap bitmap = null;
        if (bitmapRef != null) {
            bitmap = (Bitmap)bitmapRef.get();
        }
        if (bitmap == null) {
            File localfile = downloadToCache(url);
            bitmap = decodeIfExists(localfile);
            // Only a bitmap that decodes is cached, so a failed URL is tried again on the next
            // call.
            if(bitmap != null) {
                bitmapCache.put(url, new SoftReference(bitmap));
            }
        }
        return bitmap;
    }

    public interface ImageLoadCallback {
        void onSuccess();

        void onFailure();
    }
}
