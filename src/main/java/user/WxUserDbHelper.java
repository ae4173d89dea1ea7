/*
 * Provides one shared SQLite helper for the WXUser database, version 4, whose single table
 * wx_user_info holds WX login tokens and profile fields, one row per unique open_id. getInstance
 * creates the helper lazily with double-checked locking and uses the YsdkCore context, so that
 * context must exist before the first call. Any version change, up or down, drops and recreates
 * the table.
 */
package user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseDbHelper;

public class WxUserDbHelper extends BaseDbHelper {

    /**
     * volatile, so a thread that skips the lock still sees a fully constructed instance.
     */
    private static volatile WxUserDbHelper instance;

    private WxUserDbHelper(Context context, String name, int version) {
        super(context, name, version);
    }


    public static WxUserDbHelper getInstance() {
        if (instance == null) {
            synchronized (WxUserDbHelper.class) {
                if (instance == null) {
                    instance = new WxUserDbHelper(YsdkCore.getInstance().getContext(),
                            "WXUser",
                            4);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL, so a second row with the same id is rejected; the table
            // model checks for an existing row before it inserts.
            String sql = "CREATE TABLE IF NOT EXISTS [wx_user_info] (" +
                    "[open_id] NVARCHAR(128)  UNIQUE NOT NULL," +
                    "[user_id] NVARCHAR(128)  NULL," +
                    "[access_token_expire] REAL  NULL," +
                    "[access_token] VARCHAR(256)  NULL," +
                    "[refresh_token] VARCHAR(256)  NULL," +
                    "[refresh_token_expire] REAL  NULL," +
                    "[pf] NVARCHAR(64)  NULL," +
                    "[pf_key] NVARCHAR(128)  NULL," +
                    "[regc] NVARCHAR(64)  NULL," +
                    "[nickname] NVARCHAR(64)  NULL," +
                    "[age] INTEGER  NULL," +
                    "[pictureUrl] VARCHAR(256)  NULL," +
                    "[gender] INTEGER DEFAULT '''-1''' NULL," +
                    "[country] NVARCHAR(64)  NULL," +
                    "[province] NVARCHAR(64)  NULL," +
                    "[city] NVARCHAR(64)  NULL," +
                    "[is_active] BOOLEAN  NULL," +
                    "[create_at] TIMESTAMP  NULL," +
                    "[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL" +
                    ")";
            db.execSQL(sql);
        } catch (Exception ex) {
            // The error is only printed, so a failed create leaves the database without the table.
            ex.printStackTrace();
        }
    }

    @Override
    @SuppressLint("Override")
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Downgrade and upgrade share this drop-and-recreate path, so every stored login and
            // profile row is lost on any version change.
            String sql = "DROP TABLE IF EXISTS wx_user_info";
            db.execSQL(sql);
            onCreate(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            String sql = "DROP TABLE IF EXISTS wx_user_info";
            db.execSQL(sql);
            onCreate(db);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
