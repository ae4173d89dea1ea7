package callback;

import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 * Outcome of the anti-addiction check that ZenvaRioTimer runs after a login. When the check takes
 * the login over, exactly one of these finishes it.
 */
public interface AntiAddictionCallback {
    /** Admitted as a visitor. */
    void onVisitorLogin();

    /** Not registered with a real name; visitor play refused (login flag 3101). */
    void onNotRealNameRegistered();

    /** Registered, but the real name is still missing (login flag 3103). */
    void onNeedRealName();

    /** Admitted, with the server's limit instructions; ret is the first one. */
    void onAntiAddictLimit(AntiAddictRet ret);

    /** The check failed with this code; the caller logs in again with it. */
    void onError(int code);
}
