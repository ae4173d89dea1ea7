/*
 * Stores lists of Serializable report objects in the report_cgi table, grouped by a type string,
 * and reads them back. A save replaces every row of a type with Java-serialized blobs of at most
 * 20 list elements, all inside one transaction. A load deserializes each row of that type into a
 * new list. All three methods are static synchronized on this class, so calls to them never run at
 * the same time.
 */
package report;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tencent.ysdk.shell.framework.h.BaseTableModel;
import com.tencent.ysdk.shell.framework.h.SqlQueryParams;

import log.IoUtils;
import log.Logger2;

import util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReportTableModel extends BaseTableModel {
    /**
     * Caps the rows written per save: for a list of 25, only elements 0 to 19 are kept and the
     * rest are dropped.
     */
    private static final int MAX_COUNT = 20;
    private static final String TAG = "YSDK_ReportTableModel";

    /**
     * An empty list or an empty type returns before the database is opened, which leaves the
     * stored rows of that type unchanged.
     */
    public synchronized static void saveReports(String type, List list) {
        int count = list.size();
        if (count == 0) {
            return;
        }
        if (count > MAX_COUNT) {
            count = MAX_COUNT;
        }
        if (StringUtils.isEmpty(type)) {
            return;
        }
        SQLiteDatabase db = ReportDatabase.getInstance().getWritableDatabase();
        db.beginTransaction();
        // deleteReports is synchronized on this same class, which the current thread already
        // holds, so the nested call enters without waiting.
        try {
            // Inside the transaction, so if the inserts below fail the stored rows stay.
            deleteReports(type);
            // One ContentValues is reused for every row, and the clear at the end of each
            // iteration keeps one row's values out of the next.
            ContentValues cv = new ContentValues();
            for (int i = 0; i < count; i++) {
                // A non-Serializable element throws ClassCastException. The outer catch logs it,
                // and endTransaction without setTransactionSuccessful rolls back the delete and the
                // rows inserted so far.
                Serializable node = (Serializable) list.get(i);
                // A null element still uses one of the 20 slots but produces no row; for example,
                // 20 elements with 3 nulls store 17 rows.
                if (node != null) {
                    cv.put("type", type);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
                    ObjectOutputStream stream = null;
                    try {
                        stream = new ObjectOutputStream(bos);
                        stream.writeObject(node);
                    } catch (IOException e) {
                        // An object that fails to serialize is skipped, not stored as a partial blob.
                        Logger2.error(TAG, e);
                        continue;
                    } finally {
                        IoUtils.closeQuietly(stream);
                        IoUtils.closeQuietly(bos);
                    }
                    byte[] bytes = bos.toByteArray();
                    cv.put("blob", bytes);
                    db.insert("report_cgi", null, cv);
                }
                cv.clear();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.error(TAG, e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除所有type匹配的记录
     *
     * @param type report type
     */
    public synchronized static void deleteReports(String type) {
        // An empty type deletes nothing. Any database error is logged and swallowed, so callers
        // cannot tell whether rows were removed.
        if (StringUtils.isEmpty(type)) {
            return;
        }
        try {
            ReportDatabase.getInstance().delete("report_cgi", "type = ?", new String[]{type});
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    public synchronized static List loadReports(String type) {
        // A new synchronized list is returned even when the type is empty or the query fails, so
        // callers never get null.
        List list = Collections.synchronizedList(new ArrayList());
        if (StringUtils.isEmpty(type)) {
            return list;
        }
        Cursor c = null;
        try {
            SqlQueryParams query = new SqlQueryParams();
            query.setTable("report_cgi");
            query.setSelection("type = ?");
            query.setSelectionArgs(new String[]{type});
            c = ReportDatabase.getInstance().query(query);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    byte[] bytes = c.getBlob(c.getColumnIndex("blob"));
                    ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                    ObjectInputStream reader = null;
                    Serializable node = null;
                    // A blob that cannot be read back, for example one whose class is not
                    // available, is dropped without a log entry, and the loop moves on to the next
                    // row.
                    try {
                        reader = new ObjectInputStream(bis);
                        node = (Serializable) reader.readObject();
                    } catch (Exception ignored) {
                    } finally {
                        IoUtils.closeQuietly(reader);
                        IoUtils.closeQuietly(bis);
                    }
                    if (node != null) {
                        list.add(node);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
