/*
 * Keeps one guest login record per open_id in the guest_user_info table and reads back the most
 * recently updated one. saveUser works as an upsert: it checks for a row with that open_id, then
 * updates it or inserts values built by buildContentValues. queryLatestUser maps the row with the
 * largest update_at through readUserFromCursor. clearUserLoginRet blanks the login fields of every
 * row.
 */
package ysdk.guest;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseTableModel;
import com.tencent.ysdk.shell.framework.h.SqlQueryParams;

import util.StringUtils;
import guest.GuestUserLoginRet;
import log.Logger2;

public class GuestUserDao extends BaseTableModel {
    /**
     * Maps only the first row; a null or empty cursor, or an exception while reading, yields a
     * fresh or partly filled object instead of null. Null text fields become empty strings, and an
     * empty regc becomes a fixed default channel string.
     */
    private static GuestUserLoginRet readUserFromCursor(Cursor cursor) {
        GuestUserLoginRet guestUserLoginRet = new GuestUserLoginRet();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String regChannel = BaseTableModel.getString(cursor, "regc");
                    if (StringUtils.isEmpty(regChannel)) {
                        regChannel = "00000000";
                    }
                    guestUserLoginRet.setRegChannel(regChannel);
                    String openId = BaseTableModel.getKeyString(cursor, "open_id");
                    if (openId == null) {
                        openId = "";
                    }
                    guestUserLoginRet.open_id = openId;
                    String pf = BaseTableModel.getString(cursor, "pf");
                    if (pf == null) {
                        pf = "";
                    }
                    guestUserLoginRet.pf = pf;
                    String pfKey = BaseTableModel.getString(cursor, "pf_key");
                    if (pfKey == null) {
                        pfKey = "";
                    }
                    guestUserLoginRet.pf_key = pfKey;
                    guestUserLoginRet.create_timestamp = BaseTableModel.getLong(cursor, "create_at");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return guestUserLoginRet;
    }

    /**
     * A result of -1 from the insert counts as failure.
     */
    private static boolean insertUser(GuestUserLoginRet guestUserLoginRet) {
        return GuestUserDatabase.getInstance().insert("guest_user_info", null, buildContentValues(guestUserLoginRet)) != -1;
    }

    /**
     * The cursor is closed whether or not reading its count throws.
     */
    private static boolean hasUser(String openId) {
        SqlQueryParams query = new SqlQueryParams();
        query.setTable("guest_user_info");
        query.setSelection(" open_id = ? ");
        query.setSelectionArgs(new String[]{openId});
        boolean exists = false;
        Cursor cursor = GuestUserDatabase.getInstance().query(query);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    exists = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cursor.close();
        }
        return exists;
    }

    /**
     * Returns false for a null argument or null open_id without touching the database. Otherwise
     * it updates the existing row for that open_id or inserts a new one, so the table keeps one
     * row per open_id.
     */
    public static boolean saveUser(GuestUserLoginRet guestUserLoginRet) {
        String openId;
        return (guestUserLoginRet == null || (openId = guestUserLoginRet.open_id) == null) ? false : hasUser(openId) ? updateUser(guestUserLoginRet) : insertUser(guestUserLoginRet);
    }

    /**
     * With no where clause every row is changed: pf, pf_key and regc are emptied and is_active set
     * to 0, while open_id and create_at stay. Returns the number of rows changed.
     */
    public static int clearUserLoginRet() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("pf", "");
        contentValues.put("pf_key", "");
        contentValues.put("is_active", 0);
        contentValues.put("regc", "");
        contentValues.put("update_at", Long.valueOf(System.currentTimeMillis()));
        int rows = GuestUserDatabase.getInstance().update("guest_user_info", contentValues, null, null);
        Logger2.info("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);
        return rows;
    }

    private static boolean updateUser(GuestUserLoginRet guestUserLoginRet) {
        return GuestUserDatabase.getInstance().update("guest_user_info", buildContentValues(guestUserLoginRet), " `open_id` = ? ", new String[]{guestUserLoginRet.open_id}) != 0;
    }

    /**
     * Empty pf and pf_key and a default registration channel are left out, so an update keeps what
     * the row already holds in those columns while an insert leaves them NULL. is_active is always
     * 1 and update_at the current time.
     */
    private static ContentValues buildContentValues(GuestUserLoginRet guestUserLoginRet) {
        ContentValues contentValues = new ContentValues();
        BaseTableModel.putKeyString(contentValues, "open_id", guestUserLoginRet.open_id);
        if (!StringUtils.isEmpty(guestUserLoginRet.pf)) {
            BaseTableModel.putString(contentValues, "pf", guestUserLoginRet.pf);
        }
        if (!StringUtils.isEmpty(guestUserLoginRet.pf_key)) {
            BaseTableModel.putString(contentValues, "pf_key", guestUserLoginRet.pf_key);
        }
        if (!YsdkCore.getInstance().isDefaultRegChannel(guestUserLoginRet.getRegChannel())) {
            BaseTableModel.putString(contentValues, "regc", guestUserLoginRet.getRegChannel());
        }
        // Zero means no creation time is known: a record with 0 is stored with the current time in
        // milliseconds, and any other value is kept.
        BaseTableModel.putLong(contentValues, "create_at", guestUserLoginRet.create_timestamp == 0 ? System.currentTimeMillis() : guestUserLoginRet.create_timestamp);
        BaseTableModel.putLong(contentValues, "update_at", System.currentTimeMillis());
        BaseTableModel.putInt(contentValues, "is_active", 1);
        return contentValues;
    }

    /**
     * With an empty table the result is an empty GuestUserLoginRet, not null.
     */
    public static GuestUserLoginRet queryLatestUser() {
        SqlQueryParams query = new SqlQueryParams();
        query.setTable("guest_user_info");
        query.setOrderBy(" `update_at` DESC ");
        query.setLimit("1");
        Cursor cursor = GuestUserDatabase.getInstance().query(query);
        GuestUserLoginRet user = readUserFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }
}
