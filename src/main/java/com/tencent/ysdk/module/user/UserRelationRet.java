/*
 * Result record for a profile query; persons starts as an empty vector and holds the returned
 * profiles.
 */
package com.tencent.ysdk.module.user;

import java.util.Vector;

/**
 * Result of a profile (relation) query. info_type 1 = the user's own profile.
 */
public class UserRelationRet {
    public int ret;
    public int flag;
    public String msg = "";
    public int info_type;
    public int platform;
    public Vector<PersonInfo> persons = new Vector<PersonInfo>();

    @Override
    public String toString() {
        // Prints persons as a count, not the profiles themselves.
        return "UserRelationRet{ret=" + ret + ", flag=" + flag + ", msg='" + msg + "', info_type=" + info_type
                + ", platform=" + platform + ", persons=" + persons.size() + "}";
    }
}
