/*
 * Opens the SQLite database "YSDK_R" at version 1 through one shared helper and defines its only
 * table, report_cgi, with key, type and blob columns. Any version change, up or down, drops the
 * table and recreates it empty, so stored reports do not survive a schema change.
 */
package report;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseDbHelper;

import qquser.QQUserDbHelper;

public class ReportDatabase extends BaseDbHelper {

    private static volatile ReportDatabase instance = null;

    private ReportDatabase(Context ctx, String name, int version) {
        super(ctx, name, version);
    }

    public static ReportDatabase getInstance() {
        if (instance == null) {
            // The lock is taken on QQUserDbHelper.class, so this creation is serialized with any
            // other code that synchronizes on that class. Because instance is volatile, the
            // finished object is visible to the unlocked first check.
            synchronized (QQUserDbHelper.class) {
                if (instance == null) {
                    instance = new ReportDatabase(YsdkCore.getInstance().getContext(), "YSDK_R", 1);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String cmd = "CREATE TABLE IF NOT EXISTS [report_cgi] ([ _id ] INTEGER PRIMARY KEY,key TEXT,type TEXT,blob BLOB);";
        try {
            db.execSQL(cmd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("Override")
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS report_cgi");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS report_cgi");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
