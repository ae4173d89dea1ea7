/*
 * Runs the host game's consent flow in a simulated Android environment. Robolectric creates
 * GameApplication first, and its onCreate hands itself to SdkManager.init as the SdkDelegate. The
 * test then builds the consent activity, reads its agreement text and clicks agree. It prints the
 * agreed flag, the statistics state and whether the screen is finishing, then sends one event
 * through the manager's bridge. main runs that test with JUnit and turns its outcome into the exit
 * status.
 */
package com.quarorio.cocos.libandroid.example;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarorio.cocos.libandroid.IdRes;
import com.quarorio.cocos.libandroid.ProtocolConfirmActivity;
import com.quarorio.cocos.libandroid.ScriptBridge;
import com.quarorio.cocos.libandroid.ScriptEventListener;
import com.quarorio.cocos.libandroid.SdkDelegate;
import com.quarorio.cocos.libandroid.SdkManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The host game's part for the consent screen, run under Robolectric: an Application that is the
 * SdkDelegate and calls SdkManager.init, then the start screen, where the player agrees.
 */
public class ConsentExample {

    public static class GameApplication extends Application implements SdkDelegate {
        @Override
        public void onCreate() {
            super.onCreate();
            // The manager gets this object as its delegate, so the callbacks below are what it is
            // given for UI posting, splash, SDK start, bridge and channel; onCreate is the first
            // place it can run because the Application exists before any activity.
            SdkManager.getInstance().init(this);
            // Prints the statistics key and channel as they read right after init, before the
            // player has agreed.
            System.out.println("init: statistics pre-initialised with app key " + UMConfigure.appKey
                    + ", channel " + UMConfigure.channel);
        }

        public void runOnUiThread(Runnable runnable) {
            // Posting to a handler on the main looper, rather than running in place, puts the
            // runnable on the main thread even when this is called from another thread.
            new Handler(Looper.getMainLooper()).post(runnable);
        }

        public Runnable createSplashRunnable(Activity activity, ViewGroup container, Runnable onFinish) {
            // onFinish runs straight after the log line, so nothing that waits for the splash end
            // is held up.
            return () -> {
                System.out.println("splash: played in " + container.getClass().getSimpleName());
                onFinish.run();
            };
        }

        public void initSdk() {
            System.out.println("initSdk: the game's SDKs start now");
        }

        public ScriptBridge getBridge() {
            // A new bridge is built on every call; it only logs, and addScriptListener keeps
            // nothing, so listeners passed to it are dropped.
            return new ScriptBridge() {
                public void dispatchEvent(String jsonEventData) {
                    System.out.println("to script: " + jsonEventData);
                }

                public void callFunction(String name, String jsonParam) {
                    System.out.println("script call: " + name + "(" + jsonParam + ")");
                }

                public void addScriptListener(String type, ScriptEventListener listener) {
                }
            };
        }

        public Application getApplication() {
            return this;
        }

        public String getChannel() {
            // Fixed channel name handed to the manager through the delegate.
            return "example_channel";
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = GameApplication.class)
    public static class Run {
        @Test
        public void start() {
            // setup() drives the activity through create, start and resume, so its views exist
            // before findViewById.
            ProtocolConfirmActivity screen = Robolectric.buildActivity(ProtocolConfirmActivity.class).setup().get();
            System.out.println("screen shows: " + ((TextView) screen.findViewById(IdRes.agreementText)).getText());
            // Reading the flag before and after the click shows what the agree button changes.
            System.out.println("agreed before: " + SdkManager.getInstance().isAgreed());
            // performClick runs the button's click listener synchronously on this thread.
            screen.findViewById(IdRes.agreeButton).performClick();
            System.out.println("agree clicked: agreed=" + SdkManager.getInstance().isAgreed()
                    + ", statistics initialised=" + UMConfigure.initialized
                    + ", screen finishing=" + screen.isFinishing());
            // Sends an event through the bridge the manager returns, once agreement is in.
            SdkManager.getInstance().getBridge().dispatchEvent("{\"event\":\"agreed\"}");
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
