package torvatec;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;
import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

import launchapi.TorvaTecApi;
import modules.ModuleManager;

/**
 * The launch-gift API object handed to the game. Each call goes to the registered "torvaTec"
 * module (app.torvatec.TorvaTecManager), which init registers.
 */
public class TorvaTecManager implements ILaunchGiftApi {
    private static volatile TorvaTecManager instance;

    private TorvaTecManager() {
    }

    public static ILaunchGiftApi getInstance() {
        if (instance == null) {
            synchronized (TorvaTecManager.class) {
                if (instance == null) {
                    instance = new TorvaTecManager();
                }
            }
        }
        return instance;
    }

    private static TorvaTecApi module() {
        return (TorvaTecApi) ModuleManager.getInstance().getModule("torvaTec");
    }

    @Override
    public boolean checkTorvaTec() {
        return module().checkTorvaTec();
    }

    @Override
    public void regOnTorvaTecListener(OnLaunchGiftListener torvaTecListener) {
        module().regOnTorvaTecListener(torvaTecListener);
    }

    @Override
    public void setGameUID(String uid) {
        module().setGameUID(uid);
    }

    @Override
    public void showTorvaTecView() {
        module().showTorvaTecView();
    }

    @Override
    public String getYybParam() {
        return module().getYybParam();
    }
}
