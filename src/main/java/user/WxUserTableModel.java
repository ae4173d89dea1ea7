/*
 * Maps WX login results and profile info to and from wx_user_info rows through the WxUserDbHelper
 * singleton. Login data and profile data share one row per open_id. saveLoginInfo and
 * savePersonInfo each look the id up first, then update that row or insert a new one. They write
 * only non-empty fields, so on update one kind of save leaves the other kind's columns alone.
 * Reads never return null: a missing row gives an empty object.
 */
package user;

import android.content.ContentValues;
import android.database.Cursor;

import app.user.QQUserInfo;

import app.wxlogin.WxUserLoginRet;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.h.BaseTableModel;
import com.tencent.ysdk.shell.framework.h.SqlQueryParams;

import log.Logger2;

import util.StringUtils;

public class WxUserTableModel extends BaseTableModel {

    /**
     * Reads only the first row, and a null or empty cursor gives a default object. Null strings
     * become empty, and an empty regc is replaced by the fixed "00000000" value. An exception part
     * way through is printed, and the partly filled object is returned.
     */
    private static WxUserLoginRet parseLoginInfo(Cursor cursor) {
        WxUserLoginRet userLoginRet = new WxUserLoginRet();
        if (null == cursor) {
            return userLoginRet;
        }
        try {
            if (cursor.getCount() <= 0) {
                return userLoginRet;
            }

            cursor.moveToFirst();

            String openId = getKeyString(cursor, "open_id");

            userLoginRet.open_id = openId != null ? openId : "";

            String accessToken = getString(cursor, "access_token");

            userLoginRet.accessToken = accessToken != null ? accessToken : "";

            userLoginRet.accessTokenExpire = getLong(cursor, "access_token_expire");

            String refreshToken = getString(cursor, "refresh_token");

            userLoginRet.refreshToken = refreshToken != null ? refreshToken : "";

            userLoginRet.refreshTokenExpire = getLong(cursor, "refresh_token_expire");

            String pf = getString(cursor, "pf");

            userLoginRet.pf = pf != null ? pf : "";

            String pf_key = getString(cursor, "pf_key");

            userLoginRet.pf_key = pf_key != null ? pf_key : "";

            String regc = getString(cursor, "regc");

            userLoginRet.setRegChannel(StringUtils.isEmpty(regc) ? "00000000" : regc);

            userLoginRet.create_timestamp = getLong(cursor, "create_at");

            userLoginRet.update_timestamp = getLong(cursor, "update_at");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userLoginRet;
    }

    private static void fillPersonInfo(Cursor cursor, QQUserInfo userInfo) {
        // Assumes a non-empty cursor. parsePersonInfo checks for that and catches exceptions, so
        // this method relies on being called from there.
        cursor.moveToFirst();

        String openId = getKeyString(cursor, "open_id");

        userInfo.openId = openId != null ? openId : "";

        String userId = getString(cursor, "user_id");

        userInfo.userId = userId != null ? userId : "";

        String nickName = getString(cursor, "nickname");

        userInfo.nickName = nickName != null ? nickName : "";

        String gender = getString(cursor, "gender");

        userInfo.gender = gender != null ? gender : "";

        String pictureUrl = getString(cursor, "pictureUrl");

        // The picture is set through setPicture tagged with ePlatform.WX, not through a plain
        // field.
        userInfo.setPicture(ePlatform.WX, pictureUrl != null ? pictureUrl : "");

        String country = getString(cursor, "country");

        userInfo.country = country != null ? country : "";

        String province = getString(cursor, "province");

        userInfo.province = province != null ? province : "";

        String city = getString(cursor, "city");

        userInfo.city = city != null ? city : "";
    }

    private static boolean insertLoginInfo(WxUserLoginRet userLoginRet) {
        ContentValues values = buildLoginValues(userLoginRet);

        long rowId = WxUserDbHelper.getInstance().insert("wx_user_info",
                null, values);

        // A row id of -1 counts as failure; any other id counts as success.
        return rowId != -1;
    }

    private static boolean insertPersonInfo(QQUserInfo userInfo) {
        Logger2.debug("WXUserTableModel", "insertUserPersonInfo:");
        ContentValues values = buildPersonValues(userInfo);

        long rowId = WxUserDbHelper.getInstance().insert("wx_user_info",
                null, values);

        return rowId != -1;
    }

    /**
     * Only non-empty profile fields are put, so updating with blank values keeps the stored ones.
     * open_id is always put through putKeyString. Both timestamps are set to now, and
     * updatePersonInfo removes create_at afterwards.
     */
    private static ContentValues buildPersonValues(QQUserInfo userInfo) {
        ContentValues values = new ContentValues();
        putKeyString(values, "open_id", userInfo.openId);
        if (!StringUtils.isEmpty(userInfo.userId)) {
            putString(values, "user_id", userInfo.userId);
        }

        if (!StringUtils.isEmpty(userInfo.nickName)) {
            putString(values, "nickname", userInfo.nickName);
        }

        if (!StringUtils.isEmpty(userInfo.gender)) {
            putString(values, "gender", userInfo.gender);
        }

        if (!StringUtils.isEmpty(userInfo.pictureUrl)) {
            putString(values, "pictureUrl", userInfo.pictureUrl);
        }

        if (!StringUtils.isEmpty(userInfo.country)) {
            putString(values, "country", userInfo.country);
        }

        if (!StringUtils.isEmpty(userInfo.province)) {
            putString(values, "province", userInfo.province);
        }

        if (!StringUtils.isEmpty(userInfo.city)) {
            putString(values, "city", userInfo.city);
        }
        putLong(values, "create_at", System.currentTimeMillis());
        putLong(values, "update_at", System.currentTimeMillis());

        return values;
    }

    private static QQUserInfo parsePersonInfo(Cursor cursor) {
        // A null or empty cursor gives a blank QQUserInfo, not null.
        if (null == cursor || 0 == cursor.getCount()) {
            return new QQUserInfo();
        }
        QQUserInfo userInfo = new QQUserInfo();
        try {
            fillPersonInfo(cursor, userInfo);

        } catch (Exception e) {
            Logger2.logException("WXUserTableModel", e);
        }
        return userInfo;
    }

    /**
     * Returns false without touching the database for a null result or a null open_id. An empty
     * open_id still goes through. A second save for the same open_id becomes an update.
     */
    public static boolean saveLoginInfo(WxUserLoginRet userLoginRet) {
        if (null == userLoginRet || null == userLoginRet.open_id) {
            return false;
        }
        return existsByOpenId(userLoginRet.open_id) ? updateLoginInfo(userLoginRet) : insertLoginInfo(userLoginRet);
    }

    /**
     * A query error or a null cursor counts as not existing, which sends the save to insert.
     */
    private static boolean existsByOpenId(String openId) {

        SqlQueryParams query = new SqlQueryParams();
        query.setTable("wx_user_info");
        query.setSelection(" open_id = ? ");
        query.setSelectionArgs(new String[]{openId});
        Cursor cursor = WxUserDbHelper.getInstance().query(query);

        boolean exist = false;
        try {
            if (cursor != null && cursor.getCount() > 0) {
                exist = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (null != cursor) {
            cursor.close();
        }
        return exist;
    }

    public static int clearLoginInfo() {
        ContentValues values = new ContentValues();
        values.put("access_token", "");
        values.put("access_token_expire", 0);
        values.put("refresh_token", "");
        values.put("refresh_token_expire", 0);
        values.put("pf", "");
        values.put("pf_key", "");
        values.put("is_active", 0);
        values.put("update_at", System.currentTimeMillis());
        // The null where clause resets tokens, pf values and is_active in every row, not only the
        // current user's. open_id and profile columns stay. The result is the number of rows
        // changed, for example 3 with three stored accounts.
        int updateRows = WxUserDbHelper.getInstance().update("wx_user_info", values, null, null);

        Logger2.debug("WXUserTableModel", "clearUserLoginRet rows:" + updateRows);
        return updateRows;
    }

    public static QQUserInfo queryPersonInfo(String openId) {
        SqlQueryParams sqlQueryParams = new SqlQueryParams();
        sqlQueryParams.setTable("wx_user_info");
        // open_id is unique, so LIMIT 1 matches at most the one row for this id.
        sqlQueryParams.setSelection(" `open_id` = ? ");
        sqlQueryParams.setSelectionArgs(new String[]{openId});
        sqlQueryParams.setLimit("1");

        Cursor cursor = WxUserDbHelper.getInstance().query(sqlQueryParams);

        QQUserInfo userInfo = parsePersonInfo(cursor);

        if (null != cursor) {
            cursor.close();
        }
        return userInfo;
    }

    private static boolean updateLoginInfo(WxUserLoginRet userLoginRet) {
        ContentValues values = buildLoginValues(userLoginRet);

        String[] bindParams = {userLoginRet.open_id};
        int updateRows = WxUserDbHelper.getInstance().update("wx_user_info", values,
                " `open_id` = ? ",
                bindParams);
        // Zero updated rows counts as failure, for example when the row was removed between the
        // existence check and this update.
        return updateRows != 0;
    }

    public static boolean savePersonInfo(QQUserInfo userInfo) {
        Logger2.debug("WXUserTableModel", "savePersonInfo:");
        if (null == userInfo || null == userInfo.openId) {
            return false;
        }

        return existsByOpenId(userInfo.openId) ? updatePersonInfo(userInfo) : insertPersonInfo(userInfo);
    }

    /**
     * A token and its expiry are written only together, and only when the token is non-empty. A
     * result carrying only a new access token keeps the stored refresh token. regc is written only
     * when YsdkCore does not treat it as the default channel.
     */
    private static ContentValues buildLoginValues(WxUserLoginRet userLoginRet) {
        ContentValues values = new ContentValues();
        putKeyString(values, "open_id", userLoginRet.open_id);

        if (!StringUtils.isEmpty(userLoginRet.accessToken)) {
            putString(values, "access_token", userLoginRet.accessToken);
            putLong(values, "access_token_expire", userLoginRet.accessTokenExpire);
        }

        if (!StringUtils.isEmpty(userLoginRet.refreshToken)) {
            putString(values, "refresh_token", userLoginRet.refreshToken);
            putLong(values, "refresh_token_expire", userLoginRet.refreshTokenExpire);
        }

        if (!StringUtils.isEmpty(userLoginRet.pf)) {
            putString(values, "pf", userLoginRet.pf);
        }

        if (!StringUtils.isEmpty(userLoginRet.pf_key)) {
            putString(values, "pf_key", userLoginRet.pf_key);
        }

        if (!YsdkCore.getInstance().isDefaultRegChannel(userLoginRet.getRegChannel())) {
            putString(values, "regc", userLoginRet.getRegChannel());
        }

        long create_timestamp = userLoginRet.create_timestamp;

        // A create_timestamp of 0 is replaced by now, so an update with a zero value moves the
        // stored create_at to the current time. Updates also always set is_active to 1.
        putLong(values, "create_at", create_timestamp == 0 ? System.currentTimeMillis() : create_timestamp);
        putLong(values, "update_at", System.currentTimeMillis());
        putInt(values, "is_active", 1);

        return values;
    }

    public static WxUserLoginRet queryLatestLoginInfo() {

        SqlQueryParams sqlQueryParams = new SqlQueryParams();
        sqlQueryParams.setTable("wx_user_info");
        // Picks the row with the largest update_at. clearLoginInfo stamps every row, so after a
        // clear the chosen row can hold empty tokens, which come back as empty strings.
        sqlQueryParams.setOrderBy(" `update_at` DESC ");
        sqlQueryParams.setLimit("1");
        Cursor cursor = WxUserDbHelper.getInstance().query(sqlQueryParams);

        WxUserLoginRet userLoginRet = parseLoginInfo(cursor);

        if (null != cursor) {
            cursor.close();
        }
        return userLoginRet;
    }

    private static boolean updatePersonInfo(QQUserInfo userInfo) {
        Logger2.debug("WXUserTableModel", "updateUserPersonInfo:");
        // buildPersonValues skips blank fields, so this update changes only the profile columns
        // the caller filled in, plus update_at.
        ContentValues values = buildPersonValues(userInfo);
        // The row keeps the time it was made.
        values.remove("create_at");
        String[] bindParams = {userInfo.openId};
        int updateRows = WxUserDbHelper.getInstance().update("wx_user_info", values,
                " `open_id` = ? ",
                bindParams);

        return updateRows != 0;
    }

}
