package launchapi;

import android.content.Intent;

import com.tencent.ysdk.module.launchgift.ILaunchGiftApi;

import app.torvatec.TorvaTecData;

/**
 * What the launch-gift ("torvaTec") module offers: the game's part (ILaunchGiftApi) and the SDK's.
 */
public interface TorvaTecApi extends ILaunchGiftApi {
    void handleIntent(Intent intent);

    void sendTorvaTec(TorvaTecData torvaTecData);

    String getGameUid();
}
