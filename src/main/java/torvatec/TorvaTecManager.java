package torvatec;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;

/**
 * The launch-gift API object handed to the game. The work is done by the "torvaTec" module
 * (app.torvatec.TorvaTecManager); ILaunchGiftApi declares nothing for this facade to forward.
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
}
