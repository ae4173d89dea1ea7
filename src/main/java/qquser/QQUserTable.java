/*
 * Reads and writes the qq_user_info table, where a single row per open_id holds both a QQ login
 * result and that user's profile. saveLoginInfo and savePersonInfo each check existsOpenId and
 * then either insert a new row or update the existing one, and their ContentValues builders
 * include only non-empty fields, so one kind of save leaves the other's columns alone.
 * queryLatestLoginInfo picks the row with the newest update_at, which every save and
 * clearLoginInfo stamp with the current time. Reads turn null text columns into empty strings and
 * absent rows into empty objects instead of null.
 */
package qquser;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseTableModel;
import com.tencent.ysdk.shell.framework.h.SqlQueryParams;

import log.Logger2;
import app.qqlogin.QqLoginRet;
import app.user.QQUserInfo;
import util.StringUtils;

public class QQUserTable extends BaseTableModel {
    /**
     * Fills a QqLoginRet from the first row; for a null or empty cursor, or when a read throws, it
     * returns the object with only the fields set so far, never null. Null text columns become
     * empty strings so callers need no null checks.
     */
    private static QqLoginRet readLoginInfo(Cursor cursor) {
        QqLoginRet qqLoginRet = new QqLoginRet();
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String openId = BaseTableModel.getKeyString(cursor, "open_id");
                    if (openId == null) {
                        openId = "";
                    }
                    qqLoginRet.open_id = openId;
                    String accessToken = BaseTableModel.getString(cursor, "access_token");
                    if (accessToken == null) {
                        accessToken = "";
                    }
                    qqLoginRet.accessToken = accessToken;
                    qqLoginRet.accessTokenExpire = BaseTableModel.getLong(cursor, "access_token_expire");
                    String payToken = BaseTableModel.getString(cursor, "pay_token");
                    if (payToken == null) {
                        payToken = "";
                    }
                    qqLoginRet.payToken = payToken;
                    qqLoginRet.payTokenExpire = BaseTableModel.getLong(cursor, "pay_token_expire");
                    String pf = BaseTableModel.getString(cursor, "pf");
                    if (pf == null) {
                        pf = "";
                    }
                    qqLoginRet.pf = pf;
                    String pfKey = BaseTableModel.getString(cursor, "pf_key");
                    if (pfKey == null) {
                        pfKey = "";
                    }
                    qqLoginRet.pf_key = pfKey;
                    String regChannel = BaseTableModel.getString(cursor, "regc");
                    // Both null and empty regc become the fixed default string, including rows
                    // blanked by clearLoginInfo, which writes an empty regc.
                    if (TextUtils.isEmpty(regChannel)) {
                        regChannel = "00000000";
                    }
                    qqLoginRet.setRegChannel(regChannel);
                    qqLoginRet.create_timestamp = BaseTableModel.getLong(cursor, "create_at");
                    qqLoginRet.update_timestamp = BaseTableModel.getLong(cursor, "update_at");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return qqLoginRet;
    }

    /**
     * Expects a non-empty cursor; readPersonInfo checks that and catches what this throws, so the
     * row is read from the first position.
     */
    private static void fillPersonInfo(Cursor cursor, QQUserInfo userInfo) {
        cursor.moveToFirst();
        String openId = BaseTableModel.getKeyString(cursor, "open_id");
        if (openId == null) {
            openId = "";
        }
        userInfo.openId = openId;
        String userId = BaseTableModel.getString(cursor, "user_id");
        if (userId == null) {
            userId = "";
        }
        userInfo.userId = userId;
        String nickName = BaseTableModel.getString(cursor, "nickname");
        if (nickName == null) {
            nickName = "";
        }
        userInfo.nickName = nickName;
        String gender = BaseTableModel.getString(cursor, "gender");
        if (gender == null) {
            gender = "";
        }
        userInfo.gender = gender;
        String pictureUrl = BaseTableModel.getString(cursor, "pictureUrl");
        if (pictureUrl == null) {
            pictureUrl = "";
        }
        // The picture is stored per platform on the object, here under QQ, while buildPersonValues
        // writes it from the pictureUrl field.
        userInfo.setPicture(ePlatform.QQ, pictureUrl);
        String country = BaseTableModel.getString(cursor, "country");
        if (country == null) {
            country = "";
        }
        userInfo.country = country;
        String province = BaseTableModel.getString(cursor, "province");
        if (province == null) {
            province = "";
        }
        userInfo.province = province;
        String city = BaseTableModel.getString(cursor, "city");
        if (city == null) {
            city = "";
        }
        userInfo.city = city;
    }

    private static boolean insertPersonInfo(QQUserInfo userInfo) {
        Logger2.info("QQUserTableModel", "insertUserPersonInfo:");
        // The result is true unless the insert returns -1. Because open_id is UNIQUE, callers go
        // through existsOpenId first so a known open_id takes the update path instead.
        return QQUserDbHelper.getInstance().insert("qq_user_info", null, buildPersonValues(userInfo)) != -1;
    }

    private static boolean insertLoginInfo(QqLoginRet qqLoginRet) {
        return QQUserDbHelper.getInstance().insert("qq_user_info", null, buildLoginValues(qqLoginRet)) != -1;
    }

    /**
     * Empty fields are left out, so updating a row keeps its stored values for them and leaves its
     * login columns untouched. create_at and update_at both take the current time, on insert and
     * update alike.
     */
    private static ContentValues buildPersonValues(QQUserInfo userInfo) {
        ContentValues contentValues = new ContentValues();
        BaseTableModel.putKeyString(contentValues, "open_id", userInfo.openId);
        if (!StringUtils.isEmpty(userInfo.userId)) {
            BaseTableModel.putString(contentValues, "user_id", userInfo.userId);
        }
        if (!StringUtils.isEmpty(userInfo.gender)) {
            BaseTableModel.putString(contentValues, "gender", userInfo.gender);
        }
        if (!StringUtils.isEmpty(userInfo.nickName)) {
            BaseTableModel.putString(contentValues, "nickname", userInfo.nickName);
        }
        if (!StringUtils.isEmpty(userInfo.pictureUrl)) {
            BaseTableModel.putString(contentValues, "pictureUrl", userInfo.pictureUrl);
        }
        if (!StringUtils.isEmpty(userInfo.country)) {
            BaseTableModel.putString(contentValues, "country", userInfo.country);
        }
        if (!StringUtils.isEmpty(userInfo.province)) {
            BaseTableModel.putString(contentValues, "province", userInfo.province);
        }
        if (!StringUtils.isEmpty(userInfo.city)) {
            BaseTableModel.putString(contentValues, "city", userInfo.city);
        }
        BaseTableModel.putLong(contentValues, "create_at", System.currentTimeMillis());
        BaseTableModel.putLong(contentValues, "update_at", System.currentTimeMillis());
        return contentValues;
    }

    private static QQUserInfo readPersonInfo(Cursor cursor) {
        // An absent row yields a fresh QQUserInfo rather than null.
        if (cursor == null || cursor.getCount() == 0) {
            return new QQUserInfo();
        }
        QQUserInfo userInfo = new QQUserInfo();
        try {
            fillPersonInfo(cursor, userInfo);
        } catch (Exception e) {
            Logger2.logException("QQUserTableModel", e);
        }
        return userInfo;
    }

    /**
     * Any failure reading the count leaves exists false, which sends the save methods down their
     * insert path.
     */
    private static boolean existsOpenId(String openId) {
        SqlQueryParams query = new SqlQueryParams();
        query.setTable("qq_user_info");
        query.setSelection(" open_id = ? ");
        query.setSelectionArgs(new String[]{openId});
        Cursor cursor = QQUserDbHelper.getInstance().query(query);
        boolean exists = false;
        if (cursor != null) {
            try {
                exists = cursor.getCount() > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Closed on every path, including when getCount threw, since the catch does not return.
        if (cursor != null) {
            cursor.close();
        }
        return exists;
    }

    /**
     * Example: a login for open_id X after savePersonInfo(X) finds the row and updates only token,
     * pf, regc, timestamp and is_active columns, keeping the stored nickname and city.
     */
    public static boolean saveLoginInfo(QqLoginRet qqLoginRet) {
        if (qqLoginRet == null || qqLoginRet.open_id == null) {
            return false;
        }
        return existsOpenId(qqLoginRet.open_id) ? updateLoginInfo(qqLoginRet) : insertLoginInfo(qqLoginRet);
    }

    /**
     * Blanks the token, pf, pf_key and regc columns and sets is_active to 0 with no selection, so
     * it is not limited to one open_id; open_id and profile columns survive, so a later save still
     * finds the row. Returns the row count the helper reports.
     */
    public static int clearLoginInfo() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("access_token", "");
        Integer zero = 0;
        contentValues.put("access_token_expire", zero);
        contentValues.put("pay_token", "");
        contentValues.put("pay_token_expire", zero);
        contentValues.put("pf", "");
        contentValues.put("pf_key", "");
        contentValues.put("is_active", zero);
        contentValues.put("regc", "");
        contentValues.put("update_at", Long.valueOf(System.currentTimeMillis()));
        int rows = QQUserDbHelper.getInstance().update("qq_user_info", contentValues, null, null);
        Logger2.info("QQUserTableModel", "clearUserLoginRet rows:" + rows);
        return rows;
    }

    public static QQUserInfo queryPersonInfo(String openId) {
        SqlQueryParams query = new SqlQueryParams();
        query.setTable("qq_user_info");
        query.setSelection(" `open_id` = ? ");
        query.setSelectionArgs(new String[]{openId});
        // open_id is UNIQUE, so the limit only keeps the read to the single matching row.
        query.setLimit("1");
        Cursor cursor = QQUserDbHelper.getInstance().query(query);
        QQUserInfo userInfo = readPersonInfo(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return userInfo;
    }

    /**
     * Example: with no row for X this inserts one holding only open_id, profile columns and
     * timestamps, leaving its token columns unset until a login save fills them.
     */
    public static boolean savePersonInfo(QQUserInfo userInfo) {
        Logger2.info("QQUserTableModel", "savePersonInfo:");
        if (userInfo == null || userInfo.openId == null) {
            return false;
        }
        return existsOpenId(userInfo.openId) ? updatePersonInfo(userInfo) : insertPersonInfo(userInfo);
    }

    private static boolean updateLoginInfo(QqLoginRet qqLoginRet) {
        // True when at least one row matched open_id and was changed.
        return QQUserDbHelper.getInstance().update("qq_user_info", buildLoginValues(qqLoginRet), " `open_id` = ? ", new String[]{qqLoginRet.open_id}) != 0;
    }

    private static ContentValues buildLoginValues(QqLoginRet qqLoginRet) {
        ContentValues contentValues = new ContentValues();
        BaseTableModel.putKeyString(contentValues, "open_id", qqLoginRet.open_id);
        // Token and expiry go in together only when the token is non-empty, so a result without a
        // pay token keeps the stored pay token and its expiry on update.
        if (!StringUtils.isEmpty(qqLoginRet.accessToken)) {
            BaseTableModel.putString(contentValues, "access_token", qqLoginRet.accessToken);
            BaseTableModel.putLong(contentValues, "access_token_expire", qqLoginRet.accessTokenExpire);
        }
        if (!StringUtils.isEmpty(qqLoginRet.payToken)) {
            BaseTableModel.putString(contentValues, "pay_token", qqLoginRet.payToken);
            BaseTableModel.putLong(contentValues, "pay_token_expire", qqLoginRet.payTokenExpire);
        }
        if (!StringUtils.isEmpty(qqLoginRet.pf)) {
            BaseTableModel.putString(contentValues, "pf", qqLoginRet.pf);
        }
        if (!StringUtils.isEmpty(qqLoginRet.pf_key)) {
            BaseTableModel.putString(contentValues, "pf_key", qqLoginRet.pf_key);
        }
        // regc is written only when YsdkCore does not treat it as the default channel, so a
        // default value never overwrites a stored one.
        if (!YsdkCore.getInstance().isDefaultRegChannel(qqLoginRet.getRegChannel())) {
            BaseTableModel.putString(contentValues, "regc", qqLoginRet.getRegChannel());
        }
        // A missing creation time falls back to now
        long createTimestamp = qqLoginRet.create_timestamp;
        if (createTimestamp == 0) {
            createTimestamp = System.currentTimeMillis();
        }
        BaseTableModel.putLong(contentValues, "create_at", createTimestamp);
        BaseTableModel.putLong(contentValues, "update_at", System.currentTimeMillis());
        // Every login save marks the row active again; clearLoginInfo is what sets it back to 0.
        BaseTableModel.putInt(contentValues, "is_active", 1);
        return contentValues;
    }

    /**
     * Returns the row saved or cleared most recently, since every save and clearLoginInfo set
     * update_at to the current millis; with an empty table readLoginInfo gives a blank result.
     */
    public static QqLoginRet queryLatestLoginInfo() {
        SqlQueryParams query = new SqlQueryParams();
        query.setTable("qq_user_info");
        query.setOrderBy(" `update_at` DESC ");
        query.setLimit("1");
        Cursor cursor = QQUserDbHelper.getInstance().query(query);
        QqLoginRet qqLoginRet = readLoginInfo(cursor);
        if (cursor != null) {
            cursor.close();
        }
        return qqLoginRet;
    }

    private static boolean updatePersonInfo(QQUserInfo userInfo) {
        Logger2.info("QQUserTableModel", "updateUserPersonInfo:");
        // Like updateLoginInfo, success means the helper reported a non-zero count of changed
        // rows.
        return QQUserDbHelper.getInstance().update("qq_user_info", buildPersonValues(userInfo), " `open_id` = ? ", new String[]{userInfo.openId}) != 0;
    }
}
