package ysdk.guest;

import android.content.ContentValues;
import android.database.Cursor;

import com.tencent.ysdk.shell.framework.d_2;
import com.tencent.ysdk.shell.framework.h.b_2;
import com.tencent.ysdk.shell.framework.h.c_2;

import app.common.StringUtils;
import guest.GuestUserLoginRet;
import log.Logger2;

public class GuestUserDao extends b_2 {
    private static GuestUserLoginRet readUserFromCursor(Cursor cursor) {
        GuestUserLoginRet guestUserLoginRet = new GuestUserLoginRet();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String regChannel = b_2.a(cursor, "regc");
                    if (StringUtils.isEmpty(regChannel)) {
                        regChannel = "00000000";
                    }
                    guestUserLoginRet.setRegChannel(regChannel);
                    String openId = b_2.c(cursor, "open_id");
                    if (openId == null) {
                        openId = "";
                    }
                    guestUserLoginRet.open_id = openId;
                    String pf = b_2.a(cursor, "");
                    if (pf == null) {
                        pf = "";
                    }
                    guestUserLoginRet.pf = pf;
                    String pfKey = b_2.a(cursor, "pf_key");
                    if (pfKey == null) {
                        pfKey = "";
                    }
                    guestUserLoginRet.pf_key = pfKey;
                    guestUserLoginRet.create_timestamp = b_2.b(cursor, "create_at");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return guestUserLoginRet;
    }

    private static boolean insertUser(GuestUserLoginRet guestUserLoginRet) {
        return GuestUserDatabase.getInstance().a("guest_user_info", null, buildContentValues(guestUserLoginRet)) != -1;
    }

    private static boolean hasUser(String openId) {
        c_2 query = new c_2();
        query.d("guest_user_info");
        query.c(" open_id = ? ");
        query.a(new String[]{openId});
        boolean exists = false;
        Cursor cursor = GuestUserDatabase.getInstance().a(query);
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

    public static boolean saveUser(GuestUserLoginRet guestUserLoginRet) {
        String openId;
        return (guestUserLoginRet == null || (openId = guestUserLoginRet.open_id) == null) ? false : hasUser(openId) ? updateUser(guestUserLoginRet) : insertUser(guestUserLoginRet);
    }

    public static int clearUserLoginRet() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("", "");
        contentValues.put("pf_key", "");
        contentValues.put("is_active", 0);
        contentValues.put("regc", "");
        contentValues.put("update_at", Long.valueOf(System.currentTimeMillis()));
        int rows = GuestUserDatabase.getInstance().a("guest_user_info", contentValues, null, null);
        Logger2.i("GuestUserDBHelper", "clearUserLoginRet rows:" + rows);
        return rows;
    }

    private static boolean updateUser(GuestUserLoginRet guestUserLoginRet) {
        return GuestUserDatabase.getInstance().a("guest_user_info", buildContentValues(guestUserLoginRet), " `open_id` = ? ", new String[]{guestUserLoginRet.open_id}) != 0;
    }

    private static ContentValues buildContentValues(GuestUserLoginRet guestUserLoginRet) {
        ContentValues contentValues = new ContentValues();
        b_2.b(contentValues, "open_id", guestUserLoginRet.open_id);
        if (!StringUtils.isEmpty(guestUserLoginRet.pf)) {
            b_2.a(contentValues, "", guestUserLoginRet.pf);
        }
        if (!StringUtils.isEmpty(guestUserLoginRet.pf_key)) {
            b_2.a(contentValues, "pf_key", guestUserLoginRet.pf_key);
        }
        if (!d_2.m().a(guestUserLoginRet.getRegChannel())) {
            b_2.a(contentValues, "regc", guestUserLoginRet.getRegChannel());
        }
        b_2.a(contentValues, "create_at", guestUserLoginRet.create_timestamp == 0 ? System.currentTimeMillis() : guestUserLoginRet.create_timestamp);
        b_2.a(contentValues, "update_at", System.currentTimeMillis());
        b_2.a(contentValues, "is_active", 1);
        return contentValues;
    }

    public static GuestUserLoginRet queryLatestUser() {
        c_2 query = new c_2();
        query.d("guest_user_info");
        query.b(" `update_at` DESC ");
        query.a("1");
        Cursor cursor = GuestUserDatabase.getInstance().a(query);
        GuestUserLoginRet user = readUserFromCursor(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return user;
    }
}
