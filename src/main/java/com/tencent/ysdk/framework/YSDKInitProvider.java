package com.tencent.ysdk.framework;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.ysdk.framework.dynamic.manager.PluginManager;
import com.tencent.ysdk.shell.framework.YsdkCore;

import app.stat.StatReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the SDK when the app process starts, before its first activity, so the lifecycle
 * tracker sees that activity. It serves no data. The start-up stats it gathers are sent once
 * stats can go out (reportStatList, with the cold-launch report).
 */
public class YSDKInitProvider extends ContentProvider {
    private static final List<Map> statList = new ArrayList<>();

    @Override
    public boolean onCreate() {
        long start = System.currentTimeMillis();
        Context context = getContext();
        if (context != null && context.getApplicationContext() instanceof Application) {
            YsdkCore.getInstance().init((Application) context.getApplicationContext(), null);
        }
        Map stat = new HashMap();
        stat.put("start_time", String.valueOf(start));
        stat.put("init_cost", String.valueOf(System.currentTimeMillis() - start));
        synchronized (statList) {
            statList.add(stat);
        }
        return true;
    }

    /** True when the host runs the SDK as a loaded plug-in rather than built in. */
    public static boolean isLoadPlugin() {
        return PluginManager.getInstance().getLoadedPluginVersion() > 0;
    }

    public static void reportStatList() {
        synchronized (statList) {
            for (Map stat : statList) {
                StatReporter.reportEvent("YSDK_Init_Provider", 0, "init provider", stat,
                        System.currentTimeMillis(), true);
            }
            statList.clear();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
