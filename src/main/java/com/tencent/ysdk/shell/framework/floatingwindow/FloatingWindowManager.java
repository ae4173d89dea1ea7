/*
 * Singleton that either runs floating-window commands at once on the current activity or queues
 * them until a suitable activity resumes. showOrQueue reports an add event, then runs the command
 * if the current activity is allowed and not finishing, and otherwise enqueues it. onResume drains
 * the queue onto the resumed activity, or discards it when the login record shows a non-zero ret.
 * Each run posts to the decor view's message queue and reports a show event, with display type 0
 * for immediate and 1 for deferred.
 */
package com.tencent.ysdk.shell.framework.floatingwindow;

import android.app.Activity;

import app.util.AppInfoUtils;
import app.stat.StatReporter;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import log.Logger2;
import login.LoginManager;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class FloatingWindowManager {

  /**
   * Commands waiting for an allowed, non-finishing activity; onResume drains them in FIFO order.
   */
  private Queue<FloatingWindowCommand> pendingCommands = new ArrayDeque<>();

  /**
   * volatile makes the double-checked locking in getInstance publish a fully constructed instance.
   */
  private volatile static FloatingWindowManager instance = null;

  private FloatingWindowManager() {
  }

  public static FloatingWindowManager getInstance() {
    if (instance == null) {
      synchronized (FloatingWindowManager.class) {
        if (instance == null) {
          instance = new FloatingWindowManager();
        }
      }
    }
    return instance;
  }

  private void reportAddWindow(int type) {
    Map params = new HashMap<>();
    params.put("app_name", AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()));
    params.put("media_type", YsdkCore.getInstance().getPackageName());
    params.put("media_version", AppInfoUtils.getCurrentVersionName(YsdkCore.getInstance().getContext()));
    params.put("media_channel", YsdkCore.getInstance().getChannelId());
    params.put("log_version", YsdkCore.getInstance().getVersionName());
    params.put("floating_window_type", String.valueOf(type));
    UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
    StatReporter.reportEvent(
            "YSDK_Add_Floating_Window",
            0,
            "add floating window",
            loginRet.platform,
            loginRet.open_id,
            params,
            System.currentTimeMillis(),
            true);
  }

  private void reportShowWindow(int type, int displayType) {
    Map params = new HashMap<>();
    params.put("app_name", AppInfoUtils.getAppName(YsdkCore.getInstance().getContext()));
    params.put("media_type", YsdkCore.getInstance().getPackageName());
    params.put("media_version", AppInfoUtils.getCurrentVersionName(YsdkCore.getInstance().getContext()));
    params.put("media_channel", YsdkCore.getInstance().getChannelId());
    params.put("log_version", YsdkCore.getInstance().getVersionName());
    params.put("floating_window_type", String.valueOf(type));
    params.put("floating_window_display_type", String.valueOf(displayType));
    UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
    StatReporter.reportEvent(
            "YSDK_Show_Floating_Window",
            0,
            "show floating window",
            loginRet.platform,
            loginRet.open_id,
            params,
            System.currentTimeMillis(),
            true);
  }

  private void executeCommand(final Activity act, final FloatingWindowCommand command) {
    Logger2.info("FloatingWindowManager", "executeCommand " + act.toString());
    // Posting to the decor view defers execution until the view's message queue runs it on the UI
    // thread, so commands never run synchronously inside showOrQueue or onResume.
    act.getWindow().getDecorView().post(new Runnable() {
      @Override
      public void run() {
        command.execute();
      }
    });
  }

  public void onResume(Activity act) {
    // A null or finishing activity leaves the queue untouched for a later resume.
    if (act == null || act.isFinishing()) {
      Logger2.info("FloatingWindowManager", "onResume act is null or finishing");
      return;
    }
    UserLoginRet loginRet = LoginManager.getInstance().getLoginRecord();
    // Drop queued windows when the user is not logged in
    if (loginRet.ret != 0) {
      pendingCommands.clear();
    }
    while (!pendingCommands.isEmpty()) {
      FloatingWindowCommand command = pendingCommands.poll();
      if (command == null) {
        continue;
      }
      executeCommand(act, command);
      // Display type 1 marks a command shown after being queued; showOrQueue uses 0 for immediate
      // display.
      reportShowWindow(command.getType(), 1);
    }
  }

  public void showOrQueue(FloatingWindowCommand command) {
    boolean isAllowed = YsdkCore.getInstance().isCurrentActivityAllowed();
    Activity currentActivity = YsdkCore.getInstance().getCurrentActivity();
    reportAddWindow(command.getType());
    // A command is queued if the current activity is disallowed, missing or finishing; the add
    // event has already been reported either way.
    if (!isAllowed || currentActivity == null || currentActivity.isFinishing()) {
      pendingCommands.add(command);
      return;
    }
    reportShowWindow(command.getType(), 0);
    executeCommand(currentActivity, command);
  }
}
