/*
 * Runs guest login through a token check and an anti-addiction check. login() posts message 1 to a
 * handler on a YsdkCore looper, and the handler sends a TokenRequest built from the last stored
 * guest record. GuestTokenCheck receives the response and asks ZenvaRioTimer for the
 * anti-addiction state; each outcome then saves the record, notifies the UserListener and reports
 * stats, or only notifies and reports. An anti-addiction error posts message 2, which resends the
 * request. cachedRet is loaded from GuestUserDao on first use, replaced on every save and cleared
 * on logout, and init must run before login because it creates the handler.
 */
package guest;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.network.RequestManager;

import log.Logger2;
import app.user.PriteDorManager;
import app.stat.EventType;
import app.stat.StatReporter;
import report.LoginReporter;
import zenvario.ZenvaRioTimer;
import module.BaseUserModule;
import callback.AntiAddictionCallback;
import token.TokenRequest;
import token.TokenResult;
import ysdk.guest.GuestUserDao;

import java.util.HashMap;
import java.util.Map;

/**
 * YSDK 游客登录模块
 */
public class GuestUserModule extends BaseUserModule implements PriteDorManager {

	private static final String TAG = "YSDK_USER_GUEST";
	private UserListener listener; // 回调
	/**
	 * Created in init; login posts to it, so calling login before init would find it null.
	 */
	private Handler handler;
	private GuestUserLoginRet cachedRet = null;

	@Override
	public void init() {
		super.init();
		Logger2.info(TAG, "GuestUserModule init start");
		
		// All work posted through the handler, first login and retries alike, runs on this looper.
		Looper guestUserLooper = YsdkCore.getInstance().getLooper(0);
		handler = new GuestHandler(guestUserLooper);

		Logger2.info(TAG, "GuestUserModule init end");
	}

	@Override
	public WakeupRet handleIntent(Intent intent) {
		Logger2.info("YSDK_DOCTOR", "Guest OK-handleIntent");
        return null;
	}

	@Override
	public void logout() {
		Logger2.info(TAG, "Guest OK-logout");
        // Removes the stored guest records and logs the returned count; clearing the cache makes
        // the next getGuestLoginRet read the database again.
        int userNum = GuestUserDao.clearUserLoginRet();
        cachedRet = null;
		Logger2.debug("logoutAsync userNum:" + userNum);
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void loginWithLaunchRecord() {
		Logger2.info("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
	}

	@Override
	public void loginWithCloudRecord(UserLoginRet userRet) {
		Logger2.info("YSDK_DOCTOR", "Guest not support loginWithCloudRecord");
	}

	@Override
	public void loginWithLocalRecord(boolean isAutoLogin) {
		Logger2.info("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
	}

	@Override
	public UserLoginRet newLoginRet() {
		return new GuestUserLoginRet();
	}

	@Override
	public void queryUserInfo(UserRelationListener relationListener) {
		Logger2.info("YSDK_DOCTOR", "Guest OK-queryUserInfo");

		// Guest accounts have no relation data, so this is always a failure result (ret 1, flag
		// 3201), sent to the given listener or else to the module's own listener.
		UserRelationRet result = new UserRelationRet();
		result.info_type = 1;
		result.platform = ePlatform.Guest.val();
		result.ret = 1;
		result.flag = 3201;

		if (relationListener != null) {
			Logger2.debug("notify relation to :" + relationListener.toString());
			relationListener.OnRelationNotify(result);
		} else {
			listener.OnRelationNotify(result);
		}
	}

	@Override
	public Object getPlatformObject() {
		return 7;
	}

	@Override
	public UserLoginRet getLoginRecord() {
		Logger2.info("YSDK_DOCTOR", "Guest OK-getLoginRecord");

		// When nothing is stored, the record comes back without a guestId token.
		return toUserLoginRet(getGuestLoginRet());
	}

	@Override
	public void setUserListener(UserListener userListener) {
		Logger2.info("YSDK_DOCTOR", "Guest OK-setUserListener");
		listener = userListener;
	}

	@Override
	public void login() {
		Logger2.info("YSDK_DOCTOR", "Guest OK-login");

		// Message 1 makes GuestHandler run loginAsync, so login returns at once and the outcome
		// arrives later through OnLoginNotify.
		Message msg = new Message();
		msg.what = 1; // mhandler msgtype
		handler.sendMessage(msg);
	}

	@Override
	public void loginNotSupported() {
		Logger2.info("YSDK_DOCTOR", "Guest WX not support this kind of login");
	}

	/** 游客异步登陆 */
	private void loginAsync() {
		Logger2.info("YSDK_DOCTOR", "Guest OK-loginAsync");

		Logger2.info("YSDK_LOGIN_GUEST", "request guest login");

		long starttime = System.currentTimeMillis() / 1000L;
		// false because this is the first attempt, so a failed check does not call onLoginFailed.
		GuestTokenCheck listener = new GuestTokenCheck(starttime, false);

		GuestUserLoginRet guestRet = getGuestLoginRet();
		// The request uses the open_id and registration channel of the cached or last stored guest
		// record.
		TokenRequest request = new TokenRequest(guestRet.open_id, guestRet.getRegChannel(), listener);
		RequestManager.getInstance().send(request);

		LoginReporter.report(0, "1", ePlatform.Guest);
	}

	private GuestUserLoginRet getGuestLoginRet() {
		Logger2.info(TAG, "getGuestLoginRet");

		// The database is read only while the cache is empty; after that, saveLoginRet and logout
		// keep cachedRet up to date.
		if (cachedRet == null) {
			cachedRet = readLastLoginRet();
		}
		return cachedRet;
	}

	private GuestUserLoginRet readLastLoginRet() {
		Logger2.info(TAG, "read Last GuestUserLoginRet Form DB");
		return GuestUserDao.queryLatestUser();
	}

	private UserLoginRet toUserLoginRet(GuestUserLoginRet guestRet) {
		Logger2.info(TAG, "GuestUserLoginRet2UserLoginRet");

		// When no user is stored guestRet can be null, and then no guestId token is added.
		UserLoginRet userRet = new UserLoginRet(guestRet);
		// Platform is forced to Guest whatever the copied record held.
		userRet.platform = ePlatform.Guest.val();
		if (guestRet != null) {
			UserToken token = new UserToken();
			token.type = 5;
			token.value = guestRet.guestId;
			userRet.token.add(token);
		}
		return userRet;
	}

	/** 重新发起登陆请求 */
	private void retryLogin(GuestUserLoginRet oldRet, int retryCount) {
		// oldRet serves only as a presence check; the new request is built from getGuestLoginRet,
		// not from oldRet.
		if(null != oldRet) {
			long starttime = System.currentTimeMillis() / 1000L;
			GuestTokenCheck listener = new GuestTokenCheck(starttime, true); // 失败时停止防沉迷计时
			GuestUserLoginRet guestRet = getGuestLoginRet();
			TokenRequest request = new TokenRequest(guestRet.open_id, guestRet.getRegChannel(), listener);
			// The count comes from msg.arg1, which onError filled with its error code; onError(3)
			// gives setRetryCount(3).
			request.setRetryCount(retryCount);
			RequestManager.getInstance().send(request);
		}
	}

	private void reportLogin(GuestUserLoginRet ret, long starttime) {
		Logger2.debug("reportGuestLogin");
		
		Map<String, String> eventMap = new HashMap<String, String>();
		
		// Any exception while filling the map is printed, and the report still goes out with
		// whatever entries were added.
		try {
			eventMap.put("isFirst", String.valueOf(ret.getUserType()));
			eventMap.put("channel", YsdkCore.getInstance().getChannelId());
			eventMap.put("regChannel", ret.getRegChannel());
			eventMap.put("offerid", YsdkCore.getInstance().getOfferId());
			eventMap.put("loginPlatform", "guest");
			eventMap.put("loginType", "6");
			eventMap.put("loginErrorCode", ret.flag + "");
			eventMap.put("loginResponseErrorCode", ret.errorCode + "");
			eventMap.put("loginIsVisitor", ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0");
			Logger2.debug("loginIsVisitor" + (ZenvaRioTimer.getInstance().isVisitor() ? "1" : "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Success means flag 0; the visitor path sets flag 0 and is reported as a success, while
		// onNeedRealName sets 3103 and is reported as a failure.
		if (ret.flag == 0) {
			StatReporter.reportSuccess(ret.flag, ret.msg, ePlatform.Guest.val(), ret.open_id, eventMap, starttime, true,
					EventType.Click, "");
		} else {
			StatReporter.reportFailure(ret.flag, ret.msg, ePlatform.Guest.val(), ret.open_id, eventMap, starttime, true,
					EventType.Click, "");
		}
	}

	private void notifyLogin(GuestUserLoginRet ret) {
		// A null result becomes a failure record (ret 1, flag 3000), so the listener always gets
		// an object.
		if (null == ret) {
			ret = new GuestUserLoginRet();
			ret.ret = 1;
			ret.flag = 3000;
			ret.msg = "notify game login ret is null";
		}
		ret.setLoginType(0);

		// With no listener set, the result is dropped without a log line.
		if (listener != null) {
			Logger2.info("YSDK_LOGIN_GUEST", "login notify ret " + ret.ret + " , flag " + ret.flag);

			UserLoginRet userRet = toUserLoginRet(ret);
			listener.OnLoginNotify(userRet);
		}
	}

	/** 本地保存登陆状态 */
	private boolean saveLoginRet(GuestUserLoginRet ret) {
		Logger2.info(TAG, "save saveGuestLoginRetToDB To DB");
		// The cache is updated before the database write, so it holds ret even when saveUser
		// returns false.
		cachedRet = ret;
		return GuestUserDao.saveUser(ret);
	}

	/** 游客登陆令牌校验回调 */
	private class GuestTokenCheck implements ResponseCallback {
		private long startTime;
		/**
		 * true only for requests sent by retryLogin; it decides whether a failed token check calls
		 * onLoginFailed and is also passed on to checkZenvaRio.
		 */
		private boolean needClearAntiAddict;

		GuestTokenCheck(long start, boolean isClearTime) {
			startTime = start;
			needClearAntiAddict = isClearTime;
		}

		@Override
		public void onResponse(Object response) {
			onTokenChecked((TokenResult) response);
		}

		public void onTokenChecked(final TokenResult result) {
			Logger2.info("YSDK_LOGIN_GUEST", "check token ret " + result.ret + " , flag " + result.flag);

			if (result.ret == 0) { // 成功
				final GuestUserLoginRet loginRet = new GuestUserLoginRet(); // 登陆上下文数据对象
																			// 后面多次用到
				loginRet.copyFrom(result);

				// When this returns true, saving, notifying and reporting are left to the
				// callbacks below; when it returns false they are done right here.
				boolean needShowNotRealName = ZenvaRioTimer.getInstance().checkZenvaRio(result.getOpenId(), result.getAccessToken(),
						new AntiAddictionCallback() {

							@Override
							public void onVisitorLogin() { // 开始防沉迷查询，是游客
								loginRet.ret = 0;
								loginRet.flag = 0;
								loginRet.msg = "visitor login";

								// Only the visitor and limit outcomes save the record, while the
								// two real-name outcomes notify and report without touching the
								// cache or the database.
								saveLoginRet(loginRet);
								notifyLogin(loginRet);
								reportLogin(loginRet, startTime);
							}

							@Override
							public void onError(int code) { // 防沉迷查询失败
								// Message 2 carries the error code in arg1 and this record in obj,
								// which GuestHandler passes on to retryLogin.
								Message msg = new Message();
								msg.what = 2; // mhandler msgtype
								msg.arg1 = code;
								msg.obj = loginRet;
								handler.sendMessage(msg); // 重新发起登陆
							}

							@Override
							public void onAntiAddictLimit(AntiAddictRet zenvaRioRet) { // 有防沉迷结果
								saveLoginRet(loginRet);
								notifyLogin(loginRet);
								reportLogin(loginRet, startTime);
							}

							@Override
							public void onNotRealNameRegistered() { // 未防沉迷注册
								loginRet.ret = 1;
								loginRet.flag = 3101;
								loginRet.msg = "user not register realname";

								notifyLogin(loginRet);
								reportLogin(loginRet, startTime);
							}

							@Override
							public void onNeedRealName() { // 防沉迷注册未实名
								loginRet.ret = 1;
								loginRet.flag = 3103;
								loginRet.msg = "user need register realname";

								notifyLogin(loginRet);
								reportLogin(loginRet, startTime);
							}
						}, needClearAntiAddict);

				if (needShowNotRealName) {
					return;
				}

				saveLoginRet(loginRet);
				notifyLogin(loginRet);
				reportLogin(loginRet, startTime);
			} else {
				GuestUserLoginRet failRet = new GuestUserLoginRet();
				failRet.ret = 1;
				// A rejected token becomes flag 100105, and the server's flag moves to errorCode,
				// which reportLogin sends as loginResponseErrorCode.
				failRet.flag = 100105;
				failRet.errorCode = result.flag;
				failRet.msg = result.msg;
				notifyLogin(failRet);
				reportLogin(failRet, startTime);
				// Only retries created by retryLogin tell the timer that the login failed.
				if (needClearAntiAddict) {
					ZenvaRioTimer.getInstance().onLoginFailed();
				}
			}
		}
	}

	/** 处理帐号相关调用的 handler */
	private class GuestHandler extends Handler {
		public GuestHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Logger2.info(TAG, "loginAsync");
				loginAsync();
				break;
			case 2:
				// A retry message without a GuestUserLoginRet is ignored, and any other message
				// type falls through doing nothing.
				if (msg.obj instanceof GuestUserLoginRet) {
					GuestUserLoginRet oldRet = (GuestUserLoginRet) msg.obj;
					int retryCount = msg.arg1;
					retryLogin(oldRet, retryCount);
				}
			}
		}
	}
}
