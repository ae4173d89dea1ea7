/*
 * Owns the SQLite database behind GuestUserDao. It is a lazily created singleton, opened with the
 * core context, that creates the guest_user_info table on first use. Any change of schema version,
 * upward or downward, drops that table and recreates it empty, so stored guest records do not
 * survive it.
 */
package ysdk.guest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseDbHelper;

public class GuestUserDatabase extends BaseDbHelper {
    private static volatile GuestUserDatabase instance;

    private GuestUserDatabase(Context context, String name, int version) {
        super(context, name, version);
    }

    /**
     * Double-checked locking; the database is opened with whatever context YsdkCore returns at the
     * first call.
     */
    public static GuestUserDatabase getInstance() {
        if (instance == null) {
            synchronized (GuestUserDatabase.class) {
                if (instance == null) {
                    instance = new GuestUserDatabase(YsdkCore.getInstance().getContext(), "GuestUser", 1);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // open_id is UNIQUE NOT NULL, matching the one-row-per-open_id rule GuestUserDao
            // keeps. update_at falls back to the insert time when no value is given.
            db.execSQL("CREATE TABLE IF NOT EXISTS [guest_user_info] ([open_id] NVARCHAR(128)  UNIQUE NOT NULL,[pf] NVARCHAR(64)  NULL,[pf_key] NVARCHAR(128)  NULL,[regc] NVARCHAR(64)  NULL,[is_active] BOOLEAN  NULL,[create_at] TIMESTAMP  NULL,[update_at] TIMESTAMP DEFAULT CURRENT_TIMESTAMP NULL)");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint({"Override"})
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS guest_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            db.execSQL("DROP TABLE IF EXISTS guest_user_info");
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
