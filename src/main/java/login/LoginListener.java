package login;

import com.tencent.ysdk.module.user.UserLoginRet;

/**
 * Observer of every login result, registered through LoginManager.addLoginListener.
 */
public interface LoginListener {
    void OnLoginNotify(UserLoginRet ret);
}
