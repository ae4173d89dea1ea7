/*
 * Singleton downloader: download() creates a DownloadTask and runs fetch on a ThreadManager
 * worker, streaming the HTTP body into savePath plus ".part" while counting bytes, then renames
 * that file onto savePath. Each chunk and the final rename post a notification to the main thread,
 * where every registered listener gets onProgress or onFinished.
 */
package download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import log.Logger2;
import util.thread.ThreadManager;

/**
 * Downloads files in the background. The file is written beside its save path and moved there
 * once complete; the listeners hear the progress and the finished download on the SDK's main
 * thread. A failed download is logged and nobody is told.
 */
public class ConfigReader {
    private static volatile ConfigReader instance;
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    public interface DownloadListener {
        void onProgress(DownloadTask task);

        void onFinished(DownloadTask task);
    }

    public static class DownloadTask {
        public final String savePath;
        public final String name;
        /**
         * Written only by the download thread; volatile so the main thread reads the latest count.
         * Progress posts are queued, so a listener may see a count larger than when the post was
         * made.
         */
        public volatile long downloadedBytes;

        DownloadTask(String savePath, String name) {
            this.savePath = savePath;
            this.name = name;
        }
    }

    private ConfigReader() {
    }

    public static ConfigReader getInstance() {
        if (instance == null) {
            synchronized (ConfigReader.class) {
                if (instance == null) {
                    instance = new ConfigReader();
                }
            }
        }
        return instance;
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns at once and gives the caller no task object, so listeners tell downloads apart by
     * name or savePath.
     */
    public void download(final URL url, String savePath, String name) {
        final DownloadTask task = new DownloadTask(savePath, name);
        ThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // savePath is written only by the rename, after fetch has finished.
                File part = new File(task.savePath + ".part");
                try {
                    fetch(url, part, task);
                    // renameTo reports failure by returning false, so it is turned into an
                    // IOException to reach the cleanup below.
                    if (!part.renameTo(new File(task.savePath))) {
                        throw new IOException("cannot move " + part + " to " + task.savePath);
                    }
                    notifyListeners(task, true);
                } catch (IOException e) {
                    // Removes the partial file; no listener hears of the failure.
                    part.delete();
                    Logger2.warn("YSDK_DOWNLOAD", "download " + task.name + " failed: " + e);
                }
            }
        });
    }

    private void fetch(URL url, File part, DownloadTask task) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status other than 200, such as 204 or 404, fails the download before the file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    // The count is cumulative: three 8192-byte reads and one of 100 bytes leave
                    // 24676 and post four progress notifications.
                    task.downloadedBytes += n;
                    notifyListeners(task, false);
                }
            }
        } finally {
            // Runs even when the status check throws, releasing the connection.
            connection.disconnect();
        }
    }

    private void notifyListeners(final DownloadTask task, final boolean finished) {
        ThreadManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                // CopyOnWriteArrayList iterates a snapshot, so a listener that removes itself
                // during its callback does not disturb the loop.
                for (DownloadListener listener : listeners) {
                    if (finished) {
                        listener.onFinished(task);
                    } else {
                        listener.onProgress(task);
                    }
                }
            }
        });
    }
}
