/*
 * Fetches one ad description from the server and shows it as a splash overlay after a later login.
 * loadAd sends the request, and a successful response with both an image URL and an action URL is
 * kept in adInfo. The same response creates an AdLoginListener, which registers itself with
 * LoginManager. A login with type 0 then queues a floating-window command that runs showAd on the
 * UI thread. showAd either shows the splash or only reports the ad as cached, depending on the
 * ad's time window.
 */
package app.ad;

import android.text.TextUtils;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import java.util.HashMap;
import java.util.Map;

import log.Logger2;
import adprotocol.AdInfo;
import adprotocol.AdRequest;
import adprotocol.AdResponse;
import login.LoginListener;
import login.LoginManager;

public class AdManager {

	private AdLoginListener loginListener;

	private AdInfo adInfo;

	private static AdManager instance = null;

	private AdManager() {
	};

	/**
	 * This is a lazily created singleton. The method is synchronized so that concurrent first
	 * calls still build only one instance.
	 */
	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/**
	 * showAd builds and attaches views, so it is posted to the current activity's UI thread.
	 */
	private void showAdOnMainThread() {
		YsdkCore.getInstance().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showAd();
			}
		});

	}

	public void loadAd() {
		Logger2.info("AD_Module", "load ADinfo ");
		RequestManager netIns = RequestManager.getInstance();
		AdRequest request = new AdRequest(new ResponseCallback() {

			@Override
			public void onResponse(Object response) {
				handleResponse((AdResponse) response);
			}

			public void handleResponse(AdResponse response) {
				Logger2.debug(response.toString());
				// A ret of 0 marks success. A response with a missing URL is dropped and leaves
				// any earlier adInfo in place.
				if (response.ret == 0) {
					AdInfo adInfo = response.adInfo;
					if (TextUtils.isEmpty(adInfo.getActionUrl()) || TextUtils.isEmpty(adInfo.getImageUrl())) {
						Logger2.warn("AD_Module", "load ad get null response, can't show ad");
						return;
					}
					AdManager.this.adInfo = adInfo;
					// The listener is created only once because its constructor registers it with
					// LoginManager. Repeated loads would otherwise register several listeners.
					if (loginListener == null) {
						loginListener = AdManager.this.new AdLoginListener();
					}

				} else {
					Logger2.error("AD_Module", "load ad get bad response, don't show ad");
				}
				return;
			}
		});
		netIns.send(request);
	}

	public void showAd() {
		if (adInfo == null || TextUtils.isEmpty(adInfo.getImageUrl()) || TextUtils.isEmpty(adInfo.getActionUrl())) {
			Logger2.warn("AD_Module", "ADinfo not find");
			return;
		}
		long nowTime = System.currentTimeMillis();
		// Both bounds are strict and are compared directly with System.currentTimeMillis(). For
		// example, with start 1000 and end 5000, a time of 3000 shows the ad, while 5000 falls to
		// the cache branch.
		if (nowTime > adInfo.getStartTime() && nowTime < adInfo.getEndTime()) {
			new AdSplashView(adInfo.getImageUrl(), adInfo.getActionUrl()).show();
			Map<String, String> info = new HashMap<String, String>();
			info.put("ACTION_URL", adInfo.getActionUrl());
			info.put("IMAGE_URL", adInfo.getImageUrl());
			AdStatReporter.reportEventWithUser("YSDK_AD_SHOW_AD", 0, "", info);
			Logger2.info("AD_Module", "show ADinfo ");
		} else {
			Map<String, String> info = new HashMap<String, String>();
			info.put("ACTION_URL", adInfo.getActionUrl());
			info.put("IMAGE_URL", adInfo.getImageUrl());
			AdStatReporter.reportEventWithUser("YSDK_AD_CACHE_AD", 0, "", info);
			Logger2.info("AD_Module", "cache ADinfo ");
		}
	}

	class AdLoginListener implements LoginListener {
		AdLoginListener() {
			LoginManager.addLoginListener(this);
		}

		@Override
		public void OnLoginNotify(UserLoginRet ret) {

			if (ret == null) {
				return;
			}
			// Both ret and flag must be 0 for the login to count as successful.
			if (ret.ret != 0 || ret.flag != 0) {
				Logger2.warn("AD_Module", "ADinfo login Fail");
				return;
			}
			Logger2.info("AD_Module", "ADinfo login Type" + ret.getLoginType());
			if (ret.getLoginType() == 0) {
				// Queued as type 3 through showOrQueue. FloatingWindowManager decides when
				// it runs relative to other commands.
				BaseFloatingWindowCommand command = new BaseFloatingWindowCommand(3) {
					@Override
					protected void doExecute() {
						showAdOnMainThread();
					}
				};
				FloatingWindowManager.getInstance().showOrQueue(command);
			}

		}

	}

}
