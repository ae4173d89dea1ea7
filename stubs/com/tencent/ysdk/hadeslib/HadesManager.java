/*
 * Stand-in for the Hades native library's loader. There is no native code here: it only records
 * the context it is given and the file (with its md5) it is asked to load.
 */
package com.tencent.ysdk.hadeslib;

import android.app.Activity;

public class HadesManager {
    private static final HadesManager instance = new HadesManager();
    private Activity context;
    private String loadedPath;
    private String loadedMd5;

    public static HadesManager getInstance() {
        return instance;
    }

    public synchronized void setContext(Activity activity) {
        context = activity;
    }

    public synchronized void load(String path, String md5) {
        loadedPath = path;
        loadedMd5 = md5;
    }

    public synchronized Activity getContext() {
        return context;
    }

    public synchronized String getLoadedPath() {
        return loadedPath;
    }

    public synchronized String getLoadedMd5() {
        return loadedMd5;
    }
}
