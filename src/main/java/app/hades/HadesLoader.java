/*
 * Fetches a native library into the app's data directory and hands it to HadesManager. The
 * constructor runs the whole flow. If the file already exists it is loaded at once. Otherwise a
 * ConfigReader download is started, and a listener loads the file when the download finishes.
 * Loading sets the current activity on HadesManager, writes a transformed copy of the file with
 * FileCopier, and loads that copy with the same md5 string.
 */
package app.hades;

import android.app.Activity;
import android.content.Context;

import com.tencent.ysdk.hadeslib.HadesManager;
import com.tencent.ysdk.shell.framework.YsdkCore;

import download.ConfigReader;
import fileio.FileCopier;
import log.Logger2;

import java.io.File;
import java.net.URL;
import java.util.Map;

/**
 * 下载并加载 Hades 库文件
 */
public class HadesLoader {

    public HadesLoader(String soUrl, String soName, String soMd5) {
        initHades(soUrl, soName, soMd5);
    }

    /**
     * Writes a transformed copy next to the source, named by appending D (libx.so becomes
     * libx.soD), with the md5 string as the password. Returns null when the transform reports
     * failure.
     */
    private File prepareFile(File file, String password) {
        FileCopier copier = new FileCopier();

        String cipherPath = file.getAbsolutePath() + "D";
        File cipherFile = new File(cipherPath);
        // Removes a copy left by an earlier run, so the transform never writes onto an existing
        // target.
        if (cipherFile.exists()) {
            cipherFile.delete();
        }

        if (copier.transform(2, file, cipherFile, password)) {
            return cipherFile;
        }
        return null;
    }

    /**
     * Logs the phase and message under the Hades tag, then passes all four arguments on to
     * PayStatReporter.
     */
    public static void reportEvent(String phase, int errorCode, String msg, Map additionMap) {
        Logger2.info("Hades", phase + ":" + msg);
        PayStatReporter.report(phase, errorCode, msg, additionMap);
    }

    private void initHades(String soUrl, String soName, String soMd5) {
        Logger2.info("Hades", "init");
        try {
            // 存储路径
            final String soPath = getContext().getApplicationInfo().dataDir + "/" + soName;
            final File soFile = new File(soPath);
            // 发起下载
            if (!soFile.exists()) {
                URL url = new URL(soUrl);
                final ConfigReader reader = ConfigReader.getInstance();
                reader.addListener(new ConfigReader.DownloadListener() {
                    @Override
                    public void onProgress(ConfigReader.DownloadTask task) {
                    }

                    @Override
                    public void onFinished(ConfigReader.DownloadTask task) {
                        // Loads when this task saved to soPath or the file now exists.
                        // Unregistering afterwards stops later downloads from loading it again; if
                        // neither check passes, the listener stays registered.
                        if (task.savePath.equals(soPath) || soFile.exists()) {
                            loadLibrary(soFile, soMd5);
                            reader.removeListener(this);
                        }
                    }
                });
                reader.download(url, soPath, soName);
            } else {
                loadLibrary(soFile, soMd5);
            }
        } catch (Exception e) {
            // A malformed soUrl or any other exception ends init with only a stack trace.
            e.printStackTrace();
        }
    }

    private void loadLibrary(File file, String md5) {
        HadesManager.getInstance().setContext(getActivity());
        File cipherFile = prepareFile(file, md5);
        if (cipherFile != null) {
            HadesManager.getInstance().load(cipherFile.getAbsolutePath(), md5);
        }
    }

    public Activity getActivity() {
        return YsdkCore.getInstance().getCurrentActivity();
    }

    public Context getContext() {
        return YsdkCore.getInstance().getContext();
    }
}
