/*
 * Extends the shared login result with QQ access and pay tokens and their expiry times, and fills
 * the common fields from a QQ user-check response.
 */
package app.qqlogin;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import app.qq.login.QQUserCheckResponse;

public class QqLoginRet
  extends UserLoginRet
{
  public String accessToken = "";
  public long accessTokenExpire = 0L;
  public String payToken = "";
  public long payTokenExpire = 0L;
  
  public QqLoginRet() {
    // Every instance starts with platform QQ; copyFrom does not change it.
    this.platform = ePlatform.QQ.val();
  }
  
  /**
   * Copies only the shared fields, so the token fields keep whatever was set on them, starting
   * from empty strings and 0. The response's first value becomes the user type.
   */
  protected void copyFrom(QQUserCheckResponse response) {
    this.ret = response.ret;
    this.flag = response.flag;
    this.pf = response.pf;
    this.pf_key = response.pfKey;
    this.nick_name = response.nickName;
    setRegChannel(response.regChannel);
    setUserType(response.first);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("QQUserLoginRet : \n");
    // The subclass fields follow the parent's text, with token values printed in full.
    sb.append(super.toString());
    
    String qqRet = "access_token : " + this.accessToken + "\n";
    qqRet = qqRet + "access_token_expire : " + this.accessTokenExpire + "\n";
    qqRet = qqRet + "pay_token :" + this.payToken + "\n";
    qqRet = qqRet + "pay_token_expire" + this.payTokenExpire + "\n";
    qqRet = qqRet + "regChannel" + getRegChannel() + "\n";
    
    sb.append(qqRet);
    
    return sb.toString();
  }
}
