package icon;

import com.tencent.ysdk.module.icon.IIconApi;

/**
 * What the "icon" module (the float ball) offers to IconManager: the game's icon API and the
 * activity lifecycle.
 */
public interface IconService extends IIconApi {
    void onPause();

    void onResume();

    void onDestroy();
}
