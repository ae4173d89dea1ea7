package com.tencent.ysdk.module.user;

import java.util.HashMap;

/**
 * The SDK was started (woken up) from QQ, WeChat or the app store, with what that launch carried.
 * ext_info holds the launch intent's extras.
 */
public class WakeupRet {
    public int ret;
    public int flag;
    public int platform;
    public String open_id = "";
    public String media_tag_name = "";
    public String message_ext = "";
    public String country = "";
    public String lang = "";
    public HashMap<String, String> ext_info = new HashMap<String, String>();

    @Override
    public String toString() {
        return "WakeupRet{ret=" + ret + ", flag=" + flag + ", platform=" + platform + ", open_id='" + open_id
                + "', media_tag_name='" + media_tag_name + "', message_ext='" + message_ext + "', country='" + country
                + "', lang='" + lang + "', ext_info=" + ext_info + "}";
    }
}
