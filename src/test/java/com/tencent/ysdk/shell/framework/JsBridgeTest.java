/*
 * Checks the JS bridge end to end: openAdPage starts the game, logs in, clicks the startup ad's
 * image and takes the WebView of the WebBrowser dialog it opens. Each test then sends bridge calls
 * through callFromPage, as a method name with query parameters, and reads the JSON answer. In the
 * answer, result is 0 on success, -1 for missing parameters and -3 when the call cannot be made,
 * and data carries the payload as a string. The game and login fields keep the activity and the
 * login from openAdPage for later asserts.
 */
package com.tencent.ysdk.shell.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.WebBrowser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import app.icon.BubbleManager;
import login.LoginManager;
import res.ResourceUtil;

/** The JS bridge of the SDK's web pages: a page the SDK opened (the startup ad's) calls the SDK. */
public class JsBridgeTest extends SdkTestBase {
    private Activity game;
    /**
     * The login openAdPage made; tests compare its open id with what the page is told.
     */
    private UserLoginRet login;

    /** The game starts, the player logs in through QQ and taps the startup ad, whose page opens in the SDK's web page. */
    private WebView openAdPage() {
        return openAdPage(false);
    }

    /** The same with a guest login (the local backend gives a guest's icon tabs). */
    private WebView openAdPage(boolean asGuest) {
        game = startGame().get();
        // The ad module's login listener must be registered before the login, or it would miss the
        // login.
        assertTrue(await(() -> LoginManager.getListeners().stream()
                .anyMatch(l -> l.getClass().getName().equals("app.ad.AdManager$AdLoginListener"))));
        login = asGuest ? loginAsGuest() : loginAsQq(game);
        // A one-element array lets the lambda store the view it found, because captured locals
        // must be effectively final. The ad counts as ready only once it has a click listener.
        View[] ad = {null};
        assertTrue(await(() -> (ad[0] = adImage()) != null && ad[0].hasOnClickListeners()));
        ad[0].performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof WebBrowser));
        return pageOf(ShadowDialog.getLatestDialog());
    }

    private View adImage() {
        // Searches every window the activity's WindowManager holds for the ad's image view, and
        // returns null until the ad window has been added.
        ShadowWindowManagerImpl windows = Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            View image = view.findViewById(ResourceUtil.getViewIdByName("com_tencent_ysdk_ad_imageView"));
            if (image != null) {
                return image;
            }
        }
        return null;
    }

    private static JSONObject data(JSONObject answer) throws JSONException {
        // The whole answer is the failure message, so a non-zero result shows what the bridge
        // returned.
        assertEquals(answer.toString(), 0, answer.getInt("result"));
        // data is a JSON string nested inside the answer, so it is parsed a second time.
        return new JSONObject(answer.getString("data"));
    }

    @Test
    public void aPageGetsTheAppsTheDevicesAndTheSdksInfo() throws Exception {
        WebView page = openAdPage();
        // The installed package is reported with its versionName and the other package is not;
        // without packageName the call fails with -1.
        JSONObject qq = data(callFromPage(page, "checkAppInstalled?packageName=com.tencent.mobileqq"));
        assertTrue(qq.getBoolean("installed"));
        assertEquals("9.0.0", qq.getString("versionName"));
        assertFalse(data(callFromPage(page, "checkAppInstalled?packageName=com.tencent.mm")).getBoolean("installed"));
        assertEquals(-1, callFromPage(page, "checkAppInstalled").getInt("result"));

        // queryfields is a |-separated list encoded into the URL. Only the named fields come back,
        // so network is absent.
        JSONObject mobile = data(callFromPage(page, "getMobileInfo?queryfields=" + Uri.encode("osVer|resolution")));
        assertEquals(Build.VERSION.SDK_INT, mobile.getInt("osVer"));
        assertTrue(mobile.has("resolution"));
        assertFalse(mobile.has("network"));
        assertEquals(YSDKInnerApi.getVersion(), data(callFromPage(page, "requestVersion")).getString("version"));
    }

    @Test
    public void aPageReportsItsStatisticsAndHandsOnALaunchGift() throws Exception {
        WebView page = openAdPage();
        // eventParams is JSON encoded into the URL, and it reaches the backend inside the event's
        // event_value.
        JSONObject answer = callFromPage(page, "reportH5BeaconData?eventName=H5_EVENT_PAGE_OPEN&retFlag=0&eventParams="
                + Uri.encode("{\"tab\":\"news\"}"));
        assertEquals("report success", answer.getString("data"));
        assertTrue(await(() -> backend.statEvents().stream()
                .anyMatch(e -> e.optString("event_code").equals("H5_EVENT_PAGE_OPEN") && e.optString("event_value").contains("tab"))));

        List<String> gifts = new ArrayList<>();
        YSDKInnerApi.getTorvaTecApiInstance().regOnTorvaTecListener((id, timestamp, token) -> gifts.add(id + "," + timestamp + "," + token));
        // conf, ts and sig become the listener's id, timestamp and token, in that order.
        assertEquals(0, callFromPage(page, "notifyTorvaTec?conf=g-1&sig=tok&ts=1700000000").getInt("result"));
        assertEquals(List.of("g-1,1700000000,tok"), gifts);
    }

    @Test
    public void aPageReadsAndClearsTheIconsRedPoints() throws Exception {
        // Only the guest login brings the gift tab whose red point the page reads, so the test
        // waits until BubbleManager holds it.
        WebView page = openAdPage(true);
        assertTrue(await(() -> BubbleManager.getInstance().getRedPoints().length() > 0));
        assertEquals("[\"gift\"]", callFromPage(page, "getRedPoints").getString("data"));
        assertEquals(0, callFromPage(page, "clearRedPoint?target=gift").getInt("result"));
        assertEquals("[]", callFromPage(page, "getRedPoints").getString("data"));
    }

    @Test
    public void aPageSharesAUrlThroughTheSdksShare() throws Exception {
        WebView page = openAdPage();
        // Without desc and targetUrl the share is refused with -1. With them it starts an activity
        // for result with request code 10103, carrying targetUrl as an extra.
        assertEquals(-1, callFromPage(page, "shareURLToQQFriend?title=news").getInt("result"));
        assertEquals(0, callFromPage(page, "shareURLToQQFriend?title=news&desc=d&targetUrl="
                + Uri.encode("https://game.example/news")).getInt("result"));
        ShadowActivity.IntentForResult[] toQq = {null};
        assertTrue(await(() -> (toQq[0] = shadowOf(game).getNextStartedActivityForResult()) != null));
        assertEquals(10103, toQq[0].requestCode);
        assertEquals("https://game.example/news", toQq[0].intent.getStringExtra("targetUrl"));
    }

    @Test
    public void aPageShowsPicturesFromTheGivenPosition() throws Exception {
        WebView page = openAdPage();
        String picture = YsdkCore.getInstance().getServerUrl() + "/ad/image.png";
        // Two urls of the same image, told apart by their query, with position 1 as the start. The
        // viewer is a plain Dialog whose content holds one ImageView.
        callFromPage(page, "showPics?position=1&urls=" + Uri.encode("[\"" + picture + "?n=0\",\"" + picture + "?n=1\"]"));
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertFalse(viewer instanceof WebBrowser);
        ImageView shown = (ImageView) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(await(() -> shown.getDrawable() != null));
        // The last picture was shown first; a tap past it closes the viewer.
        shown.performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void aPageLogsInReadsTheUserPaysAndLogsOutThroughTheSdk() throws Exception {
        WebView page = openAdPage();
        assertEquals(login.open_id, data(callFromPage(page, "requestUserInfo")).getString("openid"));

        JSONObject charge = data(callFromPage(page, "requestCharge?zoneId=1&saveValue=60"));
        // The expected answers: requestCharge returns flag 4001 in data, requestBuyItem with only
        // zoneId fails with -1, and logout leaves the login record's flag at 3100.
        assertEquals(4001, charge.getInt("flag"));
        assertEquals(-1, callFromPage(page, "requestBuyItem?zoneId=1").getInt("result"));

        assertEquals("", callFromPage(page, "requestLogout").getString("data"));
        assertEquals(3100, YSDKInnerApi.getLoginRecord().flag);

        // The page's QQ login: QQ's screen opens, the player agrees, the page gets the login.
        String qqLogin = "jsb://requestQQLogin/900?jsb_name=answer";
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, qqLogin);
        idleMain();
        // Simulates the login screen returning RESULT_OK to the game. The login then goes back
        // into the page as evaluated JavaScript that carries cbid 900 and the open id.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(await(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"cbid\":900,")));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains(login.open_id));
    }

    @Test
    public void theBridgeCallsTheProxyMethodOfTheNameAndAnswersMinusThreeWhenTheCallFails() throws Exception {
        WebView page = openAdPage();
        // The method name picks the proxy method. An unknown name, an empty picture list and
        // regShareManagerBBS all answer -3.
        assertEquals(0, callFromPage(page, "requestVersion").getInt("result"));
        assertEquals(-3, callFromPage(page, "noSuchCall").getInt("result"));
        assertEquals(-3, callFromPage(page, "showPics?urls=[]").getInt("result"));
        assertEquals(-3, callFromPage(page, "regShareManagerBBS").getInt("result"));
        // Other URLs are the page's own navigation.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://game.example/next"));
    }
}
