package zenvario;

import android.app.Activity;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.YsdkCore;
import com.tencent.ysdk.shell.framework.floatingwindow.AntiAddictDialog;
import com.tencent.ysdk.shell.framework.floatingwindow.BaseFloatingWindowCommand;
import com.tencent.ysdk.shell.framework.floatingwindow.FloatingWindowManager;
import com.tencent.ysdk.shell.framework.m.Task;
import com.tencent.ysdk.shell.framework.network.RequestManager;
import com.tencent.ysdk.shell.framework.network.ResponseCallback;
import com.tencent.ysdk.shell.framework.task.TaskManager;

import app.stat.StatReporter;
import app.zenvario.CertificationRequest;
import app.zenvario.CertificationResponse;
import app.zenvario.JudgeTimingRequest;
import app.zenvario.JudgeTimingResponse;
import callback.AntiAddictionCallback;
import login.LoginManager;
import util.JsonResponse;
import util.thread.ThreadManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Anti-addiction timer. After a login passes the check it counts play time once a second while
 * the game runs in the foreground, reports it with "/anti/judge_timing" every 5 minutes, on game
 * start and on game end, and executes the instructions the server sends back: each one goes to
 * the game's AntiAddictListener and is shown as an AntiAddictDialog, which ends the game.
 */
public class ZenvaRioTimer {
    private static final String TASK_NAME = "YSDKZenvaRio";
    private static final int REPORT_INTERVAL_SECONDS = 5 * 60;
    /** Codes of a check reply (its "errcode") for the two real-name refusals. */
    private static final int NOT_REAL_NAME_REGISTERED = 3101;
    private static final int NEED_REAL_NAME = 3103;
    /** FloatingWindowManager type of the anti-addiction dialog. */
    private static final int WINDOW_TYPE = 4;

    private static volatile ZenvaRioTimer instance;

    private boolean logEnable = true;
    private boolean visitor = false;
    private boolean loginState = false;
    private boolean gameStarted = false;
    private boolean paused = false;
    /** Seconds counted since the last report. */
    private long unreportedSeconds = 0;
    /** Play time in seconds from the server's last reply. */
    private int duration = 0;
    private String traceId = "";
    private AntiAddictListener antiAddictListener;
    private AntiRegisterWindowCloseListener registerWindowCloseListener;

    private ZenvaRioTimer() {
    }

    public static ZenvaRioTimer getInstance() {
        if (instance == null) {
            synchronized (ZenvaRioTimer.class) {
                if (instance == null) {
                    instance = new ZenvaRioTimer();
                }
            }
        }
        return instance;
    }

    public void log(String msg) {
        if (logEnable) {
            Log.e("anti", msg);
        }
    }

    public void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public boolean isVisitor() {
        return visitor;
    }

    /** Play time in seconds as the server last reported it. */
    public int getValue() {
        return duration;
    }

    public void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public void setRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        registerWindowCloseListener = listener;
    }

    /**
     * Check for QQ and WeChat logins, from the data their login reply carries. visitorLoginData
     * ("ret", "errcode", "msg") decides visitor logins: ret 0 admits a visitor, errcode 3101/3103
     * refuse, any other code goes back to the caller to log in again with it. judgeLoginData has
     * the judge_timing reply's shape; instructions in it limit the login. Returns true when a
     * callback finishes the login, false when the caller goes on as usual.
     */
    public synchronized boolean checkZenvaRio(JSONObject judgeLoginData, JSONObject visitorLoginData,
                                              AntiAddictionCallback callback, boolean isVisitor) {
        visitor = isVisitor;
        if (visitorLoginData != null) {
            log("visitorLoginData: " + visitorLoginData);
            if (visitorLoginData.optInt("ret", -1) == 0) {
                visitor = true;
                startTiming();
                callback.onVisitorLogin();
            } else {
                onCheckFailed(visitorLoginData.optInt("errcode"), callback);
            }
            return true;
        }
        if (judgeLoginData != null) {
            JudgeTimingResponse judge = new JudgeTimingResponse();
            try {
                judge.onSuccess(0, new JsonResponse(judgeLoginData));
            } catch (Exception e) {
                log("judgeLoginData error: " + e);
            }
            if (judge.ret == 0) {
                duration = judge.getDuration();
                AntiAddictRet ret = executeInstructions(judge.getInstructions());
                if (ret != null) {
                    startTiming();
                    callback.onAntiAddictLimit(ret);
                    return true;
                }
            }
        }
        startTiming();
        return false;
    }

    /**
     * Check for guest logins, asked of the server with "/anti/judge_timing" (action "login"). A
     * guest plays as a visitor. Always returns true: a callback finishes the login. A query that
     * fails goes back to the caller to log in again, except on that second login
     * (isVisitor), where the guest is let in as a visitor rather than asked to retry once more.
     */
    public boolean checkZenvaRio(String openId, String accessToken, final AntiAddictionCallback callback,
                                 final boolean isVisitor) {
        JudgeTimingRequest request = new JudgeTimingRequest(ePlatform.Guest, openId, accessToken, "login", 0, "",
                new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        onGuestJudged((JudgeTimingResponse) response, callback, isVisitor);
                    }
                });
        RequestManager.getInstance().send(request);
        return true;
    }

    private synchronized void onGuestJudged(JudgeTimingResponse judge, AntiAddictionCallback callback,
                                            boolean isVisitor) {
        if (judge.ret != 0 && !isVisitor) {
            onCheckFailed(judge.errorCode, callback);
            return;
        }
        if (judge.errorCode == NOT_REAL_NAME_REGISTERED || judge.errorCode == NEED_REAL_NAME) {
            onCheckFailed(judge.errorCode, callback);
            return;
        }
        visitor = true;
        traceId = judge.getTraceId() == null ? "" : judge.getTraceId();
        duration = judge.getDuration();
        startTiming();
        AntiAddictRet ret = executeInstructions(judge.getInstructions());
        if (ret != null) {
            callback.onAntiAddictLimit(ret);
        } else {
            callback.onVisitorLogin();
        }
    }

    private void onCheckFailed(int errorCode, AntiAddictionCallback callback) {
        log("check failed, errcode " + errorCode);
        if (errorCode == NOT_REAL_NAME_REGISTERED) {
            callback.onNotRealNameRegistered();
        } else if (errorCode == NEED_REAL_NAME) {
            callback.onNeedRealName();
        } else {
            callback.onError(errorCode);
        }
    }

    /** A login that the check let through failed afterwards: stop counting for it. */
    public synchronized void onLoginFailed() {
        visitor = false;
        setLoginState(false);
    }

    public synchronized void setLoginState(boolean loggedIn) {
        loginState = loggedIn;
        if (!loggedIn) {
            visitor = false;
            gameStarted = false;
            unreportedSeconds = 0;
            duration = 0;
            traceId = "";
        }
        updateTask();
    }

    private void startTiming() {
        loginState = true;
        gameStarted = true;
        unreportedSeconds = 0;
        updateTask();
    }

    /** Returns false when nobody is logged in. */
    public synchronized boolean setGameStart() {
        if (!loginState) {
            return false;
        }
        gameStarted = true;
        report("start");
        updateTask();
        return true;
    }

    /** Returns false when the game was not started. */
    public synchronized boolean setGameEnd() {
        if (!gameStarted) {
            return false;
        }
        gameStarted = false;
        updateTask();
        report("end");
        return true;
    }

    public synchronized void pause() {
        paused = true;
        updateTask();
    }

    public synchronized void resume() {
        paused = false;
        updateTask();
    }

    private void updateTask() {
        if (loginState && gameStarted && !paused) {
            if (TaskManager.getInstance().getTask(TASK_NAME) == null) {
                TaskManager.getInstance().addTask(new TickTask());
            }
        } else {
            TaskManager.getInstance().removeTask(TASK_NAME);
        }
    }

    private synchronized void tick() {
        unreportedSeconds++;
        log("anti once");
        if (unreportedSeconds >= REPORT_INTERVAL_SECONDS) {
            report("timing");
        }
    }

    /** Sends the seconds counted so far with action, for the current login record. */
    private void report(String action) {
        UserLoginRet record = LoginManager.getInstance().getLoginRecord();
        long seconds = unreportedSeconds;
        unreportedSeconds = 0;
        JudgeTimingRequest request = new JudgeTimingRequest(ePlatform.getEnum(record.platform), record.open_id,
                record.getAccessToken(), action, seconds, traceId, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        onJudged((JudgeTimingResponse) response);
                    }
                });
        RequestManager.getInstance().send(request);
    }

    private synchronized void onJudged(JudgeTimingResponse judge) {
        if (judge.ret != 0) {
            log("judge_timing failed: " + judge);
            return;
        }
        if (judge.getTraceId() != null) {
            traceId = judge.getTraceId();
        }
        duration = judge.getDuration();
        executeInstructions(judge.getInstructions());
    }

    /**
     * Executes each instruction ("title", "content") as an AntiAddictRet. Returns the first, or
     * null when there are none.
     */
    private AntiAddictRet executeInstructions(List instructions) {
        if (instructions == null || instructions.isEmpty()) {
            return null;
        }
        AntiAddictRet first = null;
        for (Object item : instructions) {
            JSONObject json = ((SingleInstructionModel) item).json;
            AntiAddictRet ret = new AntiAddictRet();
            ret.title = json.optString("title");
            ret.content = json.optString("content");
            execute(ret);
            if (first == null) {
                first = ret;
            }
        }
        return first;
    }

    /** On the main thread: hands ret to the game's listener, then shows it in a dialog. */
    private void execute(final AntiAddictRet ret) {
        ThreadManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                AntiAddictListener listener = antiAddictListener;
                if (listener != null) {
                    listener.OnAntiAddictNotify(ret);
                }
                FloatingWindowManager.getInstance().showOrQueue(new BaseFloatingWindowCommand(WINDOW_TYPE) {
                    @Override
                    protected void doExecute() {
                        Activity activity = YsdkCore.getInstance().getCurrentActivity();
                        new AntiAddictDialog(activity, ret).show();
                    }
                });
            }
        });
    }

    /** The game reports that it carried out ret itself at checkTime. */
    public void reportAntiAddictExecute(AntiAddictRet ret, long checkTime) {
        Map params = new HashMap();
        params.put("title", ret == null ? "" : ret.title);
        params.put("content", ret == null ? "" : ret.content);
        params.put("checkTime", String.valueOf(checkTime));
        StatReporter.reportEvent("YSDK_AntiAddict_Execute", 0, "anti addict execute", params,
                System.currentTimeMillis(), true);
    }

    /**
     * Answers once with the real-name state, on the main thread. With nobody logged in nothing is
     * asked: the answer is a failed query with the login record's message.
     */
    public void queryCertification(final QueryCertificationCallback callback) {
        UserLoginRet record = LoginManager.getInstance().getLoginRecord();
        ResponseCallback answer = new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                final CertificationResponse certification = (CertificationResponse) response;
                ThreadManager.getInstance().postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onQueryCertification(certification.getCertificationRect());
                    }
                });
            }
        };
        if (record.ret != 0) {
            CertificationResponse notLoggedIn = new CertificationResponse();
            notLoggedIn.onFailure(record.flag, record.msg);
            answer.onResponse(notLoggedIn);
            return;
        }
        RequestManager.getInstance().send(new CertificationRequest(ePlatform.getEnum(record.platform), record.open_id,
                record.getAccessToken(), answer));
    }

    private class TickTask extends Task {
        TickTask() {
            super(TASK_NAME, 1000, 1000);
        }

        @Override
        public void run() {
            tick();
        }
    }
}
