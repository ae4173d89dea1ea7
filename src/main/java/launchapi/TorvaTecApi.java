package launchapi;

import android.content.Intent;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

import app.torvatec.TorvaTecData;

/**
 * What the launch-gift ("torvaTec") module offers.
 */
public interface TorvaTecApi {
    void handleIntent(Intent intent);

    boolean checkTorvaTec();

    void regOnTorvaTecListener(OnLaunchGiftListener torvaTecListener);

    void setGameUID(String uid);

    void showTorvaTecView();

    String getYybParam();

    void sendTorvaTec(TorvaTecData torvaTecData);

    String getGameUid();
}
