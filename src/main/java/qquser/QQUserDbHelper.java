/*
 * Owns the SQLite database named "QQUser" at schema version 4, holding the one qq_user_info table
 * that QQUserTable reads and writes. A single helper is created lazily from the YsdkCore context
 * and shared. Any change of stored schema version, up or down, drops the table and rebuilds it, so
 * stored rows are discarded rather than migrated.
 */
package qquser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseDbHelper;

public class QQUserDbHelper extends BaseDbHelper {
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile QQUserDbHelper instance;

    private QQUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }

    public static QQUserDbHelper getInstance() {
        if (instance == null) {
            synchronized (QQUserDbHelper.class) {
                if (instance == null) {
                    instance = new QQUserDbHelper(YsdkCore.getInstance().getContext(), "QQUser", 4);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL and is the key every read and write in QQUserTable
            // matches on; IF NOT EXISTS lets the upgrade and downgrade paths call this again after
            // dropping.
            db.execSQL("CREATE TABLE IF NOT EXISTS [qq_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[user_id] NVARCHAR(128)  NULL,[access_token_expire] REAL  NULL,[access_token] VARCHAR(256)  NULL,[pay_token] VARCHAR(256)  NULL,[pay_token_expire] REAL  NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[qq] REAL  NULL,[nickname] NVARCHAR(64)  NULL,[age] INTEGER  NULL,[pictureUrl] VARCHAR(256)  NULL,[gender] NVARCHAR(16)  NULL,[country] NVARCHAR(64)  NULL,[province] NVARCHAR(64)  NULL,[city] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint({"Override"})
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Same reset as onUpgrade: dropping first means onCreate's IF NOT EXISTS always builds
            // the current columns.
            db.execSQL("DROP TABLE IF EXISTS qq_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS qq_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
