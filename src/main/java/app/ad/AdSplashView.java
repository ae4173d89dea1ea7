/*
 * Shows a full-screen overlay with an ad image, a skip text and a click action. show attaches the
 * layout to the window first and then loads the image into it. A loaded image starts a
 * three-second countdown that removes the overlay. A failed load removes it at once. A click on
 * the image runs actionUrl and hides the overlay, and a click on the skip text only hides it.
 */
package app.ad;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.push.action.PushActionHandler;

import java.util.HashMap;
import java.util.Map;

import util.ScreenUtil;
import res.ResourceUtil;

public class AdSplashView {
	private String actionUrl;
	private String imageUrl;
	private ImageView imageView;
	private WindowManager windowManager;
	private RelativeLayout adLayout;
	private TextView jumpOverText;
	private int screenWidth;
	private int screenHeight;

	public AdSplashView(String imageUrl, String actionUrl) {
		this.imageUrl = imageUrl;
		this.actionUrl = actionUrl;
	}

	/**
	 * This may run more than once, from the skip text, the image click and the timer. After the
	 * first removal getParent is null, so a later call only sets the visibility. Exceptions are
	 * printed and swallowed.
	 */
	private synchronized void hideAd() {
		try {
			adLayout.setVisibility(View.GONE);
			if (adLayout.getParent() != null) {
				windowManager.removeView(adLayout);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The layout is inflated only on the first call for this instance and is reused later. The
	 * window is sized to the screen width and height that apply at each call.
	 */
	private void showAdView() {
		if (windowManager == null) {
			windowManager = (WindowManager) YsdkCore.getInstance().getCurrentActivity()
					.getSystemService(Context.WINDOW_SERVICE);
		}

		if (imageView == null || adLayout == null || jumpOverText == null) {
			LayoutInflater inflater = LayoutInflater.from(YsdkCore.getInstance().getPluginContext());

			adLayout = (RelativeLayout) inflater.inflate(ResourceUtil.getLayoutIdByName("com_tencent_ysdk_ad"), null);
			imageView = (ImageView) adLayout
					.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_ad_imageView"));
			jumpOverText = (TextView) adLayout
					.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_ad_jumpover"));
			jumpOverText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hideAd();
				}

			});
		}
		screenWidth = ScreenUtil.getScreenWidth(YsdkCore.getInstance().getContext());
		screenHeight = ScreenUtil.getScreenHeight(YsdkCore.getInstance().getContext());
		WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
		windowLayoutParams.height = screenHeight;
		windowLayoutParams.width = screenWidth;
		// A layout already attached is only updated, because adding the same view twice is not
		// allowed by WindowManager.
		if (adLayout.getParent() == null) {
			windowManager.addView(adLayout, windowLayoutParams);
		} else {
			windowManager.updateViewLayout(adLayout, windowLayoutParams);
		}
		adLayout.setVisibility(View.VISIBLE);
		// Action type 2 is passed to PushActionHandler along with actionUrl, and the click is
		// reported before the overlay is hidden.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PushActionHandler.handleAction(YsdkCore.getInstance().getCurrentActivity(), actionUrl,
						2);
				AdStatReporter.reportEventWithUser("YSDK_AD_CLICK_AD", 0, actionUrl,null);
				hideAd();
			}
		});
	}

	public void show() {
		// This must run before loadInto, because imageView stays null until showAdView inflates
		// the layout.
		showAdView();
		AdImageLoader.loadInto(imageUrl, imageView, new AdImageLoader.ImageLoadCallback() {
			@Override
			public void onSuccess() {
				// The text reads 2 at once, 1 at 1000 ms and 0 at 2000 ms, and the overlay is
				// removed at 3000 ms. onSuccess runs from onPostExecute on the UI thread, so these
				// Handlers post to the main looper.
				jumpOverText.setText("跳过 " + 2);// 开始计时2秒，3秒结束
				new Handler().postDelayed(new Runnable() {
					public void run() {
						hideAd();
						Map<String, String> info = new HashMap<String, String>();
						info.put("ACTION_URL", actionUrl);
						info.put("IMAGE_URL", imageUrl);
						AdStatReporter.reportEventWithUser("YSDK_AD_JUMP_OVER_AD", 0, "", info);
					}
				}, 3000);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						jumpOverText.setText("跳过 " + 0);
					}
				}, 2000);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						jumpOverText.setText("跳过 " + 1);
					}
				}, 1000);
			}

			@Override
			public void onFailure() {
				hideAd();
			}
		});
	}
}
