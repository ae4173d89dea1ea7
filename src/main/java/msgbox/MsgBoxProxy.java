/*
 * Forwards message box calls made through IMsgBoxApi to the module registered as "msgBox",
 * provided it implements MsgBoxHandler. One lazily created instance is shared, and every show or
 * dismiss call first resolves the handler; while none is registered, calls return without effect.
 */
package msgbox;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.msgbox.IMsgBoxApi;
import com.tencent.ysdk.module.msgbox.MsgItem;

import modules.BaseModule;
import modules.ModuleManager;

@YSDKSupportVersion("1.3.3")
public class MsgBoxProxy implements IMsgBoxApi {
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile MsgBoxProxy instance;
    private MsgBoxHandler handler = null;

    private MsgBoxProxy() {
    }

    public static MsgBoxProxy getInstance() {
        if (instance == null) {
            synchronized (MsgBoxProxy.class) {
                if (instance == null) {
                    instance = new MsgBoxProxy();
                }
            }
        }
        return instance;
    }

    // Looks up the "msgBox" module and caches it once found
    private MsgBoxHandler getHandler() {
        if (handler != null) {
            return handler;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            BaseModule msgBoxModule = moduleManager.getModule("msgBox");
            if (msgBoxModule instanceof MsgBoxHandler) {
                handler = (MsgBoxHandler) msgBoxModule;
            }
        }
        // Stays null while the module is absent or of another type, so the next call looks it up
        // again.
        return handler;
    }

    public void dismiss() {
        MsgBoxHandler handler = getHandler();
        if (handler != null) {
            handler.dismiss();
        }
    }

    @Override
    public String getMsgBoxVersion() {
        // Fixed identifier, returned whether or not a handler is present.
        return "YSDK_MSGBOX_1";
    }

    @Override
    public void showMsgBoxObj(MsgItem msgItem) {
        MsgBoxHandler handler = getHandler();
        if (handler != null) {
            handler.showMsgBox(msgItem);
        }
    }

    @Override
    public void showMsgBoxObj(String json) {
        MsgBoxHandler handler = getHandler();
        if (handler != null) {
            handler.showMsgBox(json);
        }
    }
}
