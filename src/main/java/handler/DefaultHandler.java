package handler;

import zennorio.login.CgHandler;
import zennorio.login.CgInfo;
import zennorio.login.CgSessionInfo;
import zennorio.login.LoginCallback;

/**
 * Hands the launch info on as the session, stamped in seconds. Whether its login mode is
 * supported is decided by the callback. The other handlers check their mode's data first.
 */
public class DefaultHandler implements CgHandler {
    @Override
    public void login(CgInfo info, LoginCallback callback) {
        CgSessionInfo session = CgSessionInfo.from(info);
        session.setTimestamp(System.currentTimeMillis() / 1000);
        callback.onLoginSucc(session);
    }
}
