/*
 * Robolectric tests of a consent gate in front of SDK start-up. SdkManager is initialised with a
 * host delegate; ProtocolConfirmActivity shows the agreement text with agree and refuse buttons.
 * Agreeing stores the choice, starts the SDK and the statistics library and finishes the activity,
 * while refusing kills the process. Two page activities show the terms in a WebView. Each test
 * starts from fresh SdkManager and SharedPrefsStore singletons and reset statistics flags.
 */
package com.quarorio.cocos.libandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConsentLibraryTest {

    /** A host's delegate: counts SDK inits; the splash finishes at once unless held. */
    static class HostDelegate implements SdkDelegate {
        /**
         * Counts initSdk calls, so a test can tell whether agreeing or the splash end started the
         * SDK, and how many times.
         */
        int initSdkCalls;
        boolean holdSplash;
        /**
         * Keeps the onFinish handed to the splash, so a held splash can later be ended by the test
         * running it.
         */
        Runnable splashDone;
        final ScriptBridge bridge = new ScriptBridge() {
            public void dispatchEvent(String jsonEventData) { }
            public void callFunction(String name, String jsonParam) { }
            public void addScriptListener(String type, ScriptEventListener listener) { }
        };

        /**
         * Posts to the main looper instead of running directly, so work sent here waits until the
         * test idles that looper.
         */
        public void runOnUiThread(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public Runnable createSplashRunnable(Activity activity, ViewGroup container, Runnable onFinish) {
            return () -> {
                splashDone = onFinish;
                if (!holdSplash) {
                    onFinish.run();
                }
            };
        }

        public void initSdk() {
            initSdkCalls++;
        }

        public ScriptBridge getBridge() {
            return bridge;
        }

        public Application getApplication() {
            return RuntimeEnvironment.getApplication();
        }

        public String getChannel() {
            return "test_channel";
        }
    }

    private HostDelegate delegate;

    @Before
    public void setUp() throws Exception {
        // Nulls the private static instance field of both singletons by reflection, so no state
        // from an earlier test reaches this one.
        for (Class<?> c : new Class<?>[] {SdkManager.class, SharedPrefsStore.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        UMConfigure.initialized = false;
        MobclickAgent.killNotices = 0;
        delegate = new HostDelegate();
        // The splash is held by default, so activities built in tests stay open until a test runs
        // splashDone or clicks a button.
        delegate.holdSplash = true;
        // init runs before each test, ahead of any agreement; the first test checks that it
        // already pre-initialises statistics.
        SdkManager.getInstance().init(delegate);
    }

    @Test
    public void initPreInitsStatisticsWithTheKeyAndChannelStrings() {
        assertTrue(UMConfigure.preInitialized);
        // The expected key and channel are fixed in the code under test; the channel differs from
        // the delegate's test_channel.
        assertEquals("5fd48005f0732f540d5f3ef1", UMConfigure.appKey);
        assertEquals("official", UMConfigure.channel);
        assertSame(delegate.getApplication(), SdkManager.getInstance().getApplication());
        assertSame(delegate.bridge, SdkManager.getInstance().getBridge());
    }

    @Test
    public void agreementTextLinksOpenThePrivacyAndAgreementPages() {
        ProtocolConfirmActivity activity = Robolectric.buildActivity(ProtocolConfirmActivity.class).setup().get();
        TextView text = activity.findViewById(IdRes.agreementText);
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly two clickable spans: the clicks below show that the first opens PrivateActivity
        // and the second ProtocolActivity.
        assertEquals(2, spans.length);
        assertEquals("《隐私声明》", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
        assertEquals("《用户协议》", spanned.subSequence(spanned.getSpanStart(spans[1]), spanned.getSpanEnd(spans[1])).toString());

        TextPaint paint = new TextPaint();
        // updateDrawState applies the link colour to the paint, so it can be compared with the
        // linkColor resource.
        spans[0].updateDrawState(paint);
        assertEquals(activity.getResources().getColor(ColorRes.linkColor), paint.getColor());

        spans[0].onClick(text);
        assertEquals(PrivateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        spans[1].onClick(text);
        assertEquals(ProtocolActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void agreeStoresAgreementInitsTheSdkAndFinishes() {
        ProtocolConfirmActivity activity = Robolectric.buildActivity(ProtocolConfirmActivity.class).setup().get();
        // Ending the splash alone neither finishes the activity nor inits the SDK; only the agree
        // click below does.
        delegate.splashDone.run();
        assertFalse(activity.isFinishing());
        assertEquals(0, delegate.initSdkCalls);

        activity.findViewById(IdRes.agreeButton).performClick();

        assertTrue(SdkManager.getInstance().isAgreed());
        // The agreement is stored under AGREE_KEY in preferences named after the delegate's
        // channel, test_channel.
        assertEquals("agree", RuntimeEnvironment.getApplication()
                .getSharedPreferences("test_channel", 0).getString(SharedPrefsStore.AGREE_KEY, ""));
        assertEquals(1, delegate.initSdkCalls);
        assertTrue(UMConfigure.initialized);
        assertEquals(UMConfigure.DEVICE_TYPE_PHONE, UMConfigure.deviceType);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyAgreedWiresNoButtonsAndTheSplashEndInitsAndFinishes() {
        // With agreement already stored and the splash not held, setup alone runs the whole path:
        // the buttons stay unwired, the SDK inits once and the activity finishes.
        SdkManager.getInstance().setAgreed();
        delegate.holdSplash = false;
        ProtocolConfirmActivity activity = Robolectric.buildActivity(ProtocolConfirmActivity.class).setup().get();

        assertFalse(activity.findViewById(IdRes.agreeButton).hasOnClickListeners());
        assertFalse(activity.findViewById(IdRes.refuseButton).hasOnClickListeners());
        assertEquals(1, delegate.initSdkCalls);
        assertTrue(UMConfigure.initialized);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refuseEndsTheProcessWithoutInit() {
        // ShadowProcess records kills instead of ending the test process; clearing first drops
        // kills recorded by earlier tests.
        ShadowProcess.clearKilledProcesses();
        ProtocolConfirmActivity activity = Robolectric.buildActivity(ProtocolConfirmActivity.class).setup().get();
        activity.findViewById(IdRes.refuseButton).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(SdkManager.getInstance().isAgreed());
        assertEquals(0, delegate.initSdkCalls);
    }

    @Test
    public void pagesLoadTheirUrlAndCloseFinishes() {
        assertPage(PrivateActivity.class, "http://www.publisher.example/Product/kydbqtsm.html");
        assertPage(ProtocolActivity.class, "http://www.publisher.example/Product/kydbqtxy.html");
    }

    /**
     * Builds the page, checks the URL its WebView loaded last, and checks that the close button
     * finishes the page.
     */
    private void assertPage(Class<? extends Activity> type, String url) {
        Activity page = Robolectric.buildActivity(type).setup().get();
        WebView webView = page.findViewById(IdRes.webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        page.findViewById(IdRes.closeButton).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void exitAppAndTheDialogBackKeyTellStatisticsAndEndTheProcessOnTheUiThread() {
        ShadowProcess.clearKilledProcesses();
        // exitApp posts its work: before the main looper is idled nothing is reported and no kill
        // is recorded, and after it both have happened once.
        SdkManager.getInstance().exitApp();
        assertEquals(0, MobclickAgent.killNotices);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, MobclickAgent.killNotices);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QhhzDialog dialog = new QhhzDialog(activity);
        // Only one of the two keys may count: after back and volume-up the notice count goes from
        // 1 to 2, not 3, and the process is killed again.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MobclickAgent.killNotices);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void cutoutModeLetsTheWindowUseTheNotchArea() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Read back through the window's attributes: the cutout mode must be short edges, and the
        // translucent-status bit must be set among whatever other flags are present, hence the
        // mask.
        SdkManager.enableCutoutMode(activity.getWindow());
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }
}
