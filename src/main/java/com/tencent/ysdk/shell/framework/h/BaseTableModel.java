package com.tencent.ysdk.shell.framework.h;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Cursor and ContentValues helpers for the table models. A column the cursor lacks reads as
 * null (text) or 0 (number).
 */
public abstract class BaseTableModel {

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    protected static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /** Reads the row's key column (open_id). */
    protected static String getKeyString(Cursor cursor, String column) {
        return getString(cursor, column);
    }

    protected static void putString(ContentValues values, String column, String value) {
        values.put(column, value);
    }

    protected static void putLong(ContentValues values, String column, long value) {
        values.put(column, value);
    }

    protected static void putInt(ContentValues values, String column, int value) {
        values.put(column, value);
    }

    /** Writes the row's key column (open_id). */
    protected static void putKeyString(ContentValues values, String column, String value) {
        putString(values, column, value);
    }
}
