package zennorio.login;

/**
 * Result of a cloud-game login run by a CgHandler.
 */
public interface LoginCallback {
    void onLoginSucc(CgSessionInfo sessionInfo);

    void onLoginFail(int errorCode, String msg);
}
