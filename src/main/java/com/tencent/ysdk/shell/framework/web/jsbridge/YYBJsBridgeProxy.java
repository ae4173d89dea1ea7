/*
 * Answers calls from a web page hosted in a WebView, one public method per bridge action. Each
 * action gets its arguments from the query parameters of a Uri, along with a callback id, a
 * callback name and a game id. Most actions build a JSON string or a short code and send it back
 * through the inherited mJsBridge.callback. Here -1 means a missing argument and -3 means an
 * exception was caught. Account and share actions pass the bridge straight on to singleton
 * handlers, and this class sends no reply of its own for them. The share picture and share result
 * actions only do work after regShareManagerBBS has stored a BbsShare.
 */
package com.tencent.ysdk.shell.framework.web.jsbridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.web.browser.image.viewer.ImageViewerLauncher;

import app.torvatec.TorvaTecData;
import app.share2.ShareBridgeHandler;
import app.stat.StatParamBuilder;
import app.stat.StatReporter;
import util.StringUtils;

import app.device.NetworkState;

import log.Logger2;

import util.thread.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YYBJsBridgeProxy extends BaseJsBridgeProxy{
	public static final String VERSION_NAME = "1.1.0";	


	/**
	 * Stays null until regShareManagerBBS is called. While it is null, getSharePicBase64 replies
	 * "{}" and shareCallBack only acknowledges.
	 */
	private app.share2.BbsShare shareCallback;

	public YYBJsBridgeProxy(WebView webView, Context context) {
		super(webView, context);
	}
	public YYBJsBridgeProxy(WebView webView, Context context,int mode) {
		super(webView, context,mode);
	}
	
	/**
	 * 判断应用是否安装并获取安装版本信息
	 * */
	public void checkAppInstalled(Uri uri, int cbid, String jsb_name,String jsb_gameid){
		JSONObject jsonObject=new JSONObject();
		try{
			String packageName = uri.getQueryParameter("packageName");
			// A missing or empty packageName is answered with the code -1 and no JSON.
			if(TextUtils.isEmpty(packageName)){
				this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, -1);
				return;
			}
			// A null result is reported as {"installed":false}. A found package also reports its
			// name, versionName and versionCode.
			PackageInfo pkginfo = app.util.PackageInfoUtils.getPackageInfo(this.mContext, packageName);
			if (pkginfo != null){
				jsonObject.put("installed", true);
				jsonObject.put("packageName", pkginfo.packageName);
				jsonObject.put("versionName", pkginfo.versionName);
				jsonObject.put("versionCode", pkginfo.versionCode);
			}else{
				jsonObject.put("installed", false);
			}
		}catch (JSONException e){
			log.Logger2.error(e.getMessage());
		}
		this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, jsonObject.toString());
	}
	
	/**
	 * 移除对应红点记录
	 * @param uri 消息参数
	 * @param cbid 返回id
	 * @param callbackFunName 回调函数
	 * @param appId 游戏id
	 */
	public void clearRedPoint(Uri uri, int cbid, String callbackFunName,String appId){
		final String id = uri.getQueryParameter("target");
		// The target value is passed on unchecked, and the page always gets an empty-string
		// acknowledgement.
		app.icon.BubbleManager.getInstance().clearRedPoint(id);
		this.mJsBridge.callback(appId, cbid, callbackFunName, "");

	}

	
	public void getMobileInfo(Uri uri, int cbid, String jsb_name,String jsb_gameid){
		JSONObject jsonObject = new JSONObject();
		// With no queryfields parameter, every field is included. With queryfields=osVer|network,
		// only osVer and network are included.
		QueryFieldFilter queryfields = new QueryFieldFilter(uri);
		try{
			if (queryfields.isFieldRequested("osVer")){
				jsonObject.put("osVer", android.os.Build.VERSION.SDK_INT);
			}
			if (queryfields.isFieldRequested("resolution")){
				jsonObject.put("resolution", device.DeviceInfo2.getResolution(this.mContext));
			}
			if (queryfields.isFieldRequested("network")){
				jsonObject.put("network", NetworkInfoBuilder.buildNetworkJson(this.mContext));
			}
			if (queryfields.isFieldRequested("extSDAvailable")){
				jsonObject.put("extSDAvailable", log.ExternalStorageChecker.isAvailable() ? 1 : 0);
			}
			this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, jsonObject.toString());
		}catch (Exception e){
			// Any failure while collecting fields replaces the whole reply with -3.
			this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, -3);
		}
	}
	
	public void getPrivateMobileInfo(Uri uri, int cbid, String jsb_name,String jsb_gameid){
		android.util.Log.d("imei", "调用了getPrivateMobileInfo==========");
		JSONObject jsonObject = new JSONObject();
		try{
			JSONObject putJson = new JSONObject();
			putJson.put("androidId", device.DeviceInfo2.getAndroidId(this.mContext));
			putJson.put("androidIdSdCard", device.DeviceInfo2.getAndroidIdSdCard(this.mContext));
			// imei and imsi are always sent as empty strings.
			putJson.put("imei", "");
			putJson.put("imsi", "");
			// Mac地址
			putJson.put("macAdress", device.DeviceInfo2.getMacAddress(this.mContext));
			jsonObject.put("terminal", putJson);
			jsonObject.put("groupNetType", app.device.NetworkInfo.getGroupNetType(this.mContext));
			// channelId and versionCode are both filled from getAppVersionCode.
			jsonObject.put("channelId", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getAppVersionCode());
			jsonObject.put("realChannelId", login.LoginManager.getInstance().getRealChannelId());
			jsonObject.put("versionName", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getVersionName());
			jsonObject.put("versionCode", com.tencent.ysdk.shell.framework.YsdkCore.getInstance().getAppVersionCode());
			// Joins manufacturer and model with an underscore, for example MAKER_Model1.
			jsonObject.put("mark", Build.MANUFACTURER + "_" + device.DeviceInfo2.getModel());
			jsonObject.put("qimei", device.DeviceInfo2.getQimei());
			jsonObject.put("qimei36", device.DeviceInfo2.getQimei36());
			NetworkState state = app.device.NetworkInfo.getNetworkState(this.mContext);
			// Same detect-if-undetected step as NetworkInfoBuilder; wifiBssid still comes from the
			// state read above.
			if (state.apn == app.device.NetworkType.UN_DETECT) {
				app.device.NetworkInfo.detectNetwork(this.mContext);
			}
			jsonObject.put("wifiBssid", state.wifiBssid);
			this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, jsonObject.toString());
		}
		catch (Exception e)
		{
			this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, -3);
		}
	}
	
	/**
	 * 获取所有的红点的缓存
	 * @param uri 消息参数
	 * @param cbid 返回id
	 * @param callbackFunName 回调函数
	 * @param appId 游戏id
	 */
	public void getRedPoints(Uri uri, int cbid, String callbackFunName,String appId){
		this.mJsBridge.callback(appId, cbid, callbackFunName, app.icon.BubbleManager.getInstance().getRedPoints().toString());
	}
	

	public void getSharePicBase64(Uri uri,int cbid, String jsb_name, String jsb_gameid){
		Log.d("jsb", "getSharePicBase64");
		JSONObject json = new JSONObject();
		try {
			if (shareCallback != null) {
				// The whole image file is read with one read call into a buffer sized from
				// file.length(). Only the len bytes actually returned are Base64-encoded.
				File file = shareCallback.getImageFile();
				FileInputStream in = new FileInputStream(file);
				byte[] buffer = new byte[(int) file.length()];
				int len = in.read(buffer);
				in.close();

				json.put("imageFile",
						android.util.Base64.encodeToString(buffer, 0, len,
								android.util.Base64.DEFAULT));
				json.put("title", shareCallback.getTitle());
				json.put("des", shareCallback.getDescription());
			}
			// Sent in both cases: with the image, title and description, or as "{}" when no share
			// has been registered.
			mJsBridge.callback(jsb_gameid, cbid, jsb_name, json.toString());
		} catch (Exception e) {
			mJsBridge.callback(jsb_gameid, cbid, jsb_name, -3);
		}
	}

	/**
	 * 获取基础信息
	 * @param uri 消息参数
	 * @param cbid 返回id
	 * @param callbackFunName 回调函数
	 * @param appId 游戏id
	 */
	public void getdeviceInfo(Uri uri, int cbid, String callbackFunName,
							  String appId) {

		// The common statistics parameters become a flat JSON object, with each map key used as a
		// JSON key.
		HashMap<String, String> params = StatParamBuilder.fillCommonParams(new HashMap<String, String>());
		JSONObject json = new JSONObject(params);
		mJsBridge.callback(appId, cbid, callbackFunName, json.toString());
		return;
	}
	
	public void notifyTorvaTec(Uri uri, int cbid, String jsb_name,String jsb_gameid){
		Log.d("jsb", "notifyTorvaTec");
		try {
			TorvaTecData data = new TorvaTecData();
			data.giftId = uri.getQueryParameter("conf");
			data.giftToken = uri.getQueryParameter("sig");
			// A missing or non-numeric ts makes parseLong throw, and the page receives -3.
			data.giftTimestamp = Long.parseLong(uri.getQueryParameter("ts"));
			app.intent.IntentHelper.handleTorvaTec(data);
			mJsBridge.callback(jsb_gameid, cbid, jsb_name, "");
		} catch (Exception e) {
			mJsBridge.callback(jsb_gameid, cbid, jsb_name, -3);
		}
	}

	/**
	 * Stores the share source that later getSharePicBase64 and shareCallBack calls read. A new
	 * call replaces the previous one.
	 */
	public void regShareManagerBBS(app.share2.BbsShare shareCallback) {
		this.shareCallback = shareCallback;
	}
	/**
	 * 上报h5的数据
	 * @param uri 消息参数
	 * @param cbid 返回id
	 * @param callbackFunName 回调函数
	 * @param appId 游戏id

	 { "eventName":"XXXXX", "retFlag":0, "retDetail":"", "eventParams":"{}", "eventStartTime":1234567, "isRealTime":true }

	 */
	public void reportH5BeaconData(Uri uri, int cbid, String callbackFunName,
								   String appId) {
		String eventName = uri.getQueryParameter("eventName");
		String retFlag = uri.getQueryParameter("retFlag");
		String eventStartTime = uri.getQueryParameter("eventStartTime");
		String retDetail = uri.getQueryParameter("retDetail");
		String eventParams = uri.getQueryParameter("eventParams");
		String isRealTime = uri.getQueryParameter("isRealTime");

		// Defaults are used when a parameter is empty: ret 0, not real time, and the current time
		// as the start.
		int ret = 0;
		boolean realTime = false;
		long startTime = System.currentTimeMillis();
		if(!TextUtils.isEmpty(retFlag))ret = Integer.parseInt(retFlag);
		// Only the text "true", in any letter case, gives true; any other value gives false.
		if(!TextUtils.isEmpty(isRealTime))realTime = Boolean.parseBoolean(isRealTime);
		if(!TextUtils.isEmpty(eventStartTime))startTime = Long.parseLong(eventStartTime);
		HashMap<String,String> params = new HashMap<String, String>();
		// eventParams is flattened into string pairs and empty keys are skipped. For example,
		// {"a":1,"":2} becomes a="1". If the JSON is malformed, the pairs collected so far are
		// kept and the event is still reported.
		if(!TextUtils.isEmpty(eventParams)){
			JSONObject eventParamsJson;
			try {
				eventParamsJson = new JSONObject(eventParams);
				Iterator<String> keys = eventParamsJson.keys();
				while(keys.hasNext()){
					String  key = keys.next();
					if(!TextUtils.isEmpty(key))
						params.put(key, eventParamsJson.getString(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		StatReporter.reportEvent(eventName, ret, retDetail, params, startTime, realTime);
		// The page is told "report success" no matter what reportEvent did.
		this.mJsBridge.callback(appId, cbid, callbackFunName, "report success");
	}
	
	public void requestAutoLogin(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		// The login, purchase, charge, logout and user-info actions hand the bridge and their raw
		// arguments to the AccountBridgeHandler singleton, and send no callback from here.
		app.account.AccountBridgeHandler.getInstance().requestAutoLogin(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestBuyItem(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestBuyItem(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestBuyItemURL(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestBuyItemURL(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestCharge(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestCharge(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestLogout(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestLogout(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestQQLogin(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestQQLogin(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestUserInfo(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestUserInfo(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void requestVersion(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		JSONObject jsonObject = new JSONObject();
		try
		{
			// If the put fails, the exception is printed and "{}" is still sent.
			jsonObject.put("version", YSDKApi.getVersion());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		this.mJsBridge.callback(jsb_gameid, cbid, jsb_name, jsonObject.toString());
	}
	
	public void requestWXLogin(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		app.account.AccountBridgeHandler.getInstance().requestWXLogin(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);

	}

	public void shareCallBack(Uri uri, int cbid, String jsb_name,
							  String jsb_gameid) {
		Log.d("jsb", "shareCallBack");
		try {
			if(shareCallback !=null){
				// SUCCESS calls succeed and CANCEL calls cancel. Any other result, including a
				// missing one, calls fail with the code and msg parameters.
				if("SUCCESS".equals(uri.getQueryParameter("result"))){
					shareCallback.getShareListener().succeed();
				}else if("CANCEL".equals(uri.getQueryParameter("result"))){
					shareCallback.getShareListener().cancel();
				}else{
					shareCallback.getShareListener().fail(uri.getQueryParameter("code"),uri.getQueryParameter("msg"));
				}
			}
			// The page gets an empty acknowledgement even when no share source is registered.
			mJsBridge.callback(jsb_gameid, cbid, jsb_name, "");
		} catch (Exception e) {
			mJsBridge.callback(jsb_gameid, cbid, jsb_name, -3);

		}
	}


	
	/**
	 * 分享链接到QQ
	 * @param uri
	 * @param cbid
	 * @param jsb_name
	 * @param jsb_gameid
	 */
	public void shareURLToQQFriend(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		// The four share actions delegate to the ShareBridgeHandler singleton and send no callback
		// from this class.
		ShareBridgeHandler.getInstance().shareURLToQQFriend(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	/**
	 * 分享到qzone
	 * @param uri
	 * @param cbid
	 * @param jsb_name
	 * @param jsb_gameid
	 */
	public void shareURLToQZone(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		ShareBridgeHandler.getInstance().shareURLToQZone(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	/**
	 * 微信好友的分享
	 * @param uri
	 * @param cbid
	 * @param jsb_name
	 * @param jsb_gameid
	 */
	public void shareURLToWXFriend(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		ShareBridgeHandler.getInstance().shareURLToWXFriend(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	/**
	 * 微信朋友圈的分享
	 * @param uri
	 * @param cbid
	 * @param jsb_name
	 * @param jsb_gameid
	 */
	public void shareURLToWXTimeline(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		ShareBridgeHandler.getInstance().shareURLToWXTimeline(this.mJsBridge, uri, cbid, jsb_name, jsb_gameid);
	}
	
	public void showPics(Uri uri, int cbid, String jsb_name,String jsb_gameid)
	{
		Logger2.debug(uri.toString());
		int position = Integer.parseInt(uri.getQueryParameter("position"));
		String urlsJson = uri.getQueryParameter("urls");
		final ArrayList<String> urls = new ArrayList();
		try
		{
			// If urls is missing or not a JSON array, the error is logged and the list stays
			// empty.
			JSONArray jsonArray = new JSONArray(urlsJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				urls.add(jsonArray.optString(i));
			}
		}
		catch (JSONException e)
		{
			Logger2.error(e.toString());
		}
		// An out-of-range position falls back to the first image. For example, position 5 with 3
		// urls becomes 0, and so does any position when the list is empty.
		if ((position < 0) || (position >= urls.size()))
		{
			position = 0;
		}
		final int finalPosition = position;
		// The viewer is started on the main thread. From another thread it is posted there, and
		// the callback below is sent without waiting for it.
		if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
			ThreadManager.getInstance().postToMain(
						() -> ImageViewerLauncher.getInstance(YsdkCore.getInstance().getContext()).showImages(urls, finalPosition));
		}
		else
		{
			ImageViewerLauncher.getInstance(YsdkCore.getInstance().getContext()).showImages(urls, finalPosition);
		}
		mJsBridge.callback(jsb_gameid, cbid, jsb_name, "");
	}
	

	

	
	/**
	 * Decides which optional fields getMobileInfo puts in its reply, based on the pipe-separated
	 * queryfields parameter. filterEnabled is 1 only when that parameter is present.
	 */
	private static class QueryFieldFilter{
		public String[] queryFields;
		public int filterEnabled = 0;
		public QueryFieldFilter(Uri uri){
			if (uri != null){
				String fields = uri.getQueryParameter("queryfields");
				if (fields != null){
					// An empty queryfields value splits to one empty string. This turns filtering
					// on while matching no field, so the reply is "{}".
					queryFields = fields.split("\\|");
				}
				if ((queryFields != null) && (queryFields.length > 0)){
					filterEnabled = 1;
				}
			}
		}

		/**
		 * Empty names are never requested. Without a filter every other name is requested, and
		 * with a filter names match case-insensitively, so OSVER matches osVer.
		 */
		public boolean isFieldRequested(String fieldName){
			if (StringUtils.isEmpty(fieldName)){
				return false;
			}
			if (filterEnabled == 0) {
				return true;
			} else if (queryFields != null){
				for (int i = 0; i < queryFields.length; i++){
					if (fieldName.equalsIgnoreCase(queryFields[i])) {
						return true;
					}
				}
			}
			return false;
		}
	}
}
