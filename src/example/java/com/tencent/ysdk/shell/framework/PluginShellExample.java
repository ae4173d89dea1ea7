/*
 * Runs the SDK's startup path under Robolectric against a local backend on port 18080.
 * ShellApplication, created first, wraps itself in a LoadedPluginInfo as the plug-in context and
 * passes both to YSDKInnerApi.init. GameActivity then calls the no-argument init, registers a user
 * listener and forwards activity results and new intents. The test starts the backend, builds the
 * activity and marks the game start. It then pumps the main looper until three stat events arrive
 * or about two seconds pass, and prints the SDK's state and the events received.
 */
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.ysdk.framework.dynamic.manager.LoadedPluginInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import backend.LocalBackend;

/**
 * The host's part for the SDK, run under Robolectric with the local backend: a plug-in shell
 * that hands the loaded plug-in to YSDKInnerApi.init(app, pluginInfo), and a game Activity that
 * calls init(), sets a UserListener and hands QQ's answers (activity results, new intents) on.
 */
public class PluginShellExample {

    /** The plug-in shell: the host's Application, which loads the plug-in and starts it. */
    public static class ShellApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // The Application itself is given as the plug-in's context; the other fields of
            // pluginInfo keep their defaults.
            LoadedPluginInfo pluginInfo = new LoadedPluginInfo();
            pluginInfo.mPluginContext = this;
            YSDKInnerApi.init(this, pluginInfo);
        }
    }

    /** The game's main activity. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The Application's init(app, pluginInfo) has already run here, because Robolectric
            // creates the Application before any activity; this call repeats on each activity
            // creation.
            YSDKInnerApi.init();
            // Each notification only prints: the login result through its toString, the relation
            // result's msg and the wake-up's platform.
            YSDKInnerApi.setUserListener(new UserListener() {
                public void OnLoginNotify(UserLoginRet ret) {
                    System.out.println("login notify: " + ret);
                }

                public void OnRelationNotify(UserRelationRet relationRet) {
                    System.out.println("relation notify: " + relationRet.msg);
                }

                public void OnWakeupNotify(WakeupRet wakeupRet) {
                    System.out.println("wakeup notify: platform " + wakeupRet.platform);
                }
            });
        }

        /** QQ's login screen answers here. */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every result is passed on unfiltered; matching requestCode is left to the SDK.
            YSDKInnerApi.onActivityResult(requestCode, resultCode, data);
        }

        /** QQ starting the running game again (a wake-up). */
        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // onNewIntent does not call setIntent, so getIntent() still returns the launching
            // intent and the SDK sees the new one only through this call.
            YSDKInnerApi.handleIntent(intent);
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = ShellApplication.class)
    public static class Run {
        @Test
        public void start() throws Exception {
            // The backend starts before the activity is built, so the SDK's first requests find
            // it; the finally block stops it even if a later step throws.
            LocalBackend backend = new LocalBackend();
            backend.start(18080);
            try {
                // setup() runs onCreate, which performs the activity-side init and registers the
                // listener.
                Robolectric.buildActivity(GameActivity.class).setup();
                YSDKInnerApi.setAntiAddictGameStart();
                // Polls at most 20 times, 100 ms apart, so about 2 s in all, and stops early once
                // three stat events have arrived; each round idles the main looper so posted work
                // runs. Fewer than three events does not fail the test.
                for (int i = 0; i < 20 && backend.statEvents().size() < 3; i++) {
                    Shadows.shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(100);
                }
                // Nothing below asserts; the test fails only if a call throws.
                System.out.println("initialized: " + YsdkCore.getInstance().isInitialized());
                System.out.println("SDK version: " + YSDKInnerApi.getVersion());
                System.out.println("channel: " + YSDKInnerApi.getChannelId()
                        + ", register channel: " + YSDKInnerApi.getRegisterChannelId());
                System.out.println("qimei: " + YSDKInnerApi.getQImei() + ", qimei36: " + YSDKInnerApi.getQImei36()
                        + ", model: " + YSDKInnerApi.getDeviceModel());
                System.out.println("visitor: " + YSDKInnerApi.isVisitorState());
                System.out.println("debug version: " + YSDKInnerApi.isDebugVersion());
                // optString gives "" for an event without "event_code".
                for (JSONObject event : backend.statEvents()) {
                    System.out.println("backend got stat event: " + event.optString("event_code"));
                }
            } finally {
                backend.stop();
            }
        }
    }

    public static void main(String[] args) {
        // Each failure's stack trace is printed, and the exit status is 0 only when every test
        // passed.
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
