package zennorio.login;

/**
 * Runs the cloud-game login for one login mode; see CgHandlerRegistry.
 */
public interface CgHandler {
    /** Answers through callback: onLoginSucc with the session, or onLoginFail. */
    void login(CgInfo info, LoginCallback callback);
}
