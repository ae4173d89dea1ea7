/*
 * Guest-platform login record that adds a guestId to UserLoginRet and fills its fields from a
 * successful token check result.
 */
package guest;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import token.TokenResult;

public class GuestUserLoginRet extends UserLoginRet {
	public String guestId = "";

	public GuestUserLoginRet() {
		platform = ePlatform.Guest.val();
	}

	protected void copyFrom(TokenResult result) {
		this.ret = result.ret;
		// flag is always reset to 0 here; the result's own flag is not copied, while ret, msg and
		// the ids come straight from the result.
		this.flag = 0;
		this.msg = result.msg;
		this.platform = ePlatform.Guest.val();
		this.open_id = result.openId;
		this.guestId = result.guestId;
		this.pf = result.pf;
		this.pf_key = result.pfKey;
		setRegChannel(result.regChannel);
		setUserType(result.userType);
	}
}
