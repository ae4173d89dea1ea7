/*
 * Login result for the WX platform that adds the WX code, tokens, token expiry times and nickname
 * to UserLoginRet. applyWxLoginInfo fills these from a first-login response and turns the relative
 * lifetimes into absolute times in epoch seconds.
 */
package app.wxlogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import wxauth.WxFirstLoginResponse;

public class WxUserLoginRet extends UserLoginRet {

	public String wxCode = "";
	public String accessToken = "";
	public long accessTokenExpire = 0;
	public String refreshToken = "";
	public long refreshTokenExpire = 0;
	public String nickName = "";

	public WxUserLoginRet() {
		// Platform WX tags WeChat login records; applyWxLoginInfo sets it again.
		platform = ePlatform.WX.val();
	}

	protected void applyWxLoginInfo(WxFirstLoginResponse token) {
		this.ret = token.ret;
		this.flag = 0;
		this.msg = "wx first login succ, get login info!";
		this.platform = ePlatform.WX.val();
		this.accessToken = token.accessToken;
		// Current time in seconds, so both expiry fields are epoch seconds.
		long cur = System.currentTimeMillis() / 1000;
		// 默认有效期：access token 7200秒，refresh token 30天
		int max = token.atkExpire > 0 ? token.atkExpire
				: 7200;
		// With atkExpire 0 or negative and cur 1000, the result is 1000 + 7200 = 8200.
		this.accessTokenExpire = cur + max;
		this.open_id = token.openId;
		this.pf = token.pf;
		this.pf_key = token.pfKey;
		this.nickName = token.nickName;
		this.refreshToken = token.refreshToken;
		// Only fills the refresh expiry while it is still 0, so a value set earlier on this object
		// is kept.
		if (refreshTokenExpire == 0) {
			this.refreshTokenExpire = cur
					+ 2592000L;
		}
		this.setRegChannel(token.regChannel);//设置注册渠道
		// The response's first value is passed through as the user type.
		this.setUserType(token.first);
	}

	public String toString() {
		String str = "wx_code : " + this.wxCode + "\n";
		str += "access_token : " + this.accessToken + "\n";
		str += "access_token_expire : " + this.accessTokenExpire + "\n";

		str += "nick_name :" + this.nickName + "\n";
		str += "refresh_token :" + this.refreshToken + "\n";
		str += "refresh_token_expire" + this.refreshTokenExpire + "\n";
		// 合并父类信息
		str = "WXUserLoginRet : " + "\n" + super.toString() + str;
		return str;
	}
}
