/*
 * Tracks whether the app was started with a launch-from-YYB intent flag and hands a launch gift to
 * the game. handleIntent sets the flag and a parameter, and checkTorvaTec reports the flag.
 * showTorvaTecView asks BelveNixManager to perform the torvaTec feature and then clears the flag.
 * sendTorvaTec passes gift data to the registered listener.
 */
package app.torvatec;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.ysdk.module.launchgift.OnLaunchGiftListener;

import app.belvenix.BelveNixManager;
import launchapi.TorvaTecApi;
import module.BaseUserModule;
import log.Logger2;

public class TorvaTecManager extends BaseUserModule implements TorvaTecApi {

  private OnLaunchGiftListener torvaTecListener = null;
  private boolean launchFromYyb = false;
  private String gameUid = "";
  private String yybParam = "";

  public TorvaTecManager() {
    moduleName = "torvaTec";
  }

  @Override
  public void onReset() {
    super.onReset();
  }

	@Override
	public void handleIntent(Intent intent) {
		try {
			// The current flag is the default, so an intent without the extra leaves the flag as
			// it was.
			launchFromYyb = intent.getBooleanExtra("INTENT_LAUNCH_FROM_YYB",launchFromYyb);
			String param = intent.getStringExtra("INTENT_LAUNCH_FROM_YYB_PARAM");
			// An empty or missing parameter keeps the last non-empty one.
			if(!TextUtils.isEmpty(param)) {
			  yybParam = param;
      }
			Logger2.info("YSDK_LAUNCH_GIFT","handleIntent isLaunchFromYYB:"+launchFromYyb);
		}catch (Exception e) {
			Logger2.warn("YSDK_LAUNCH_GIFT","handleIntent isLaunchFromYYB fail");
		}
	}

  @Override
  public boolean checkTorvaTec(){
	  Logger2.info("YSDK_LAUNCH_GIFT","checkTorvaTec isLaunchFromYYB:"+launchFromYyb);
	  return launchFromYyb;
  }

  @Override
  public void regOnTorvaTecListener(OnLaunchGiftListener torvaTecListener){
	  this.torvaTecListener = torvaTecListener;
	  Logger2.info("YSDK_LAUNCH_GIFT","regOnTorvaTecListener success :"+torvaTecListener.toString());
  }

  @Override
  public void setGameUID(String uid) {
      gameUid = uid;
  }

  @Override
  public void showTorvaTecView(){

	  // The uid is only logged; the view is requested whether or not setGameUID was called.
	  if(TextUtils.isEmpty(getGameUid())){
		  Logger2.warn("YSDK_DOCTOR","showTorvaTecView send to sdk with extraData uid is null");
	  }else{
		  Logger2.info("YSDK_LAUNCH_GIFT","showTorvaTecView send to sdk with extraData uid:"+getGameUid());
	  }

	  BelveNixManager iconManager = BelveNixManager.getInstance();
	  iconManager.performFeature("torvaTec");
	  // Cleared after showing, so checkTorvaTec returns false until another intent sets the flag
	  // again.
	  launchFromYyb = false;
  }

  @Override
  public String getYybParam() {
    return yybParam;
  }

  @Override
  public void sendTorvaTec(TorvaTecData torvaTecData){
	  try {
		  // Both the listener and the data must be present, otherwise only a warning is logged;
		  // exceptions thrown by the listener are caught below.
		  if (torvaTecListener != null && torvaTecData != null) {
			  Logger2.info("YSDK_LAUNCH_GIFT","TorvaTec send to game success: onTorvaTecListener is calling ");
			  torvaTecListener.notifyTorvaTec(torvaTecData.giftId, torvaTecData.giftTimestamp, torvaTecData.giftToken);
			  Logger2.info("YSDK_LAUNCH_GIFT","TorvaTec send to game success: onTorvaTecListener is called ");
		  } else {
			  Logger2.warn("YSDK_LAUNCH_GIFT","TorvaTec send to game has Exception: onTorvaTecListener is Null or torvaTecData is Null");
		  }
	  } catch (Exception e){
	  	e.printStackTrace();
		  Logger2.warn("YSDK_LAUNCH_GIFT","TorvaTec send to game has Exception:" + e.getMessage());
	  }
  }

  @Override
  public  String getGameUid(){
      return  gameUid ;
  }
}
