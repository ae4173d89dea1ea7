package nativebridge;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

/**
 * Delivery of login, relation and wake-up results to a native (C++) game that set no Java
 * UserListener. The native side belongs to the game's own library; until it is loaded each call
 * throws UnsatisfiedLinkError, which the user module catches. Under Robolectric only the
 * Java-listener path runs.
 */
public class NativeUserListener {

    public static native void notifyNative(UserLoginRet loginRet);

    public static native void notifyNative(UserRelationRet relationRet);

    public static native void notifyNative(WakeupRet wakeupRet);
}
