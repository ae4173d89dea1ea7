package com.tencent.ysdk.shell.framework.h;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the SDK's SQLite helpers. Subclasses create their tables in onCreate/onUpgrade. A
 * failing statement is printed and answered like "nothing done": insert -1, update and delete 0,
 * query null.
 */
public abstract class BaseDbHelper extends SQLiteOpenHelper {

    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /** The new row id, or -1. */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The number of rows changed. */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return getWritableDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** All columns of the matching rows; the caller closes the cursor. */
    public Cursor query(SqlQueryParams params) {
        try {
            return getReadableDatabase().query(params.table, null, params.selection, params.selectionArgs,
                    null, null, params.orderBy, params.limit);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The number of rows deleted. */
    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
