/*
 * Sends events to a bound pipe service and queues them until the binding is up. When an
 * IPipeInterface is held, sendEvent forwards to it directly; otherwise it starts a bind through
 * the YSDK context and stores the event. When the service connects, the queue is drained in order
 * through sendEvent. On disconnect the interface is dropped, so later events queue again.
 */
package app.pipe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Pair;

import com.tencent.pipe.IPipeInterface;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.shell.framework.YsdkCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PipeConnection implements ServiceConnection {
    private static PipeConnection instance;
    /**
     * Events waiting for a connection, kept as (event, map) pairs in arrival order.
     */
    private List<Pair<Integer, Map>> pendingEvents = new ArrayList<>();
    private IPipeInterface pipe;
    /**
     * Set only in onServiceConnected, so every send before the connection arrives issues another
     * bind request.
     */
    private boolean bound = false;

    public static PipeConnection getInstance() {
        if (instance == null) {
            instance = new PipeConnection();
        }
        return instance;
    }

    private void bindPipeService(Context context) {
        Logger.d("pipe_sandbox", "request bind pipe service");
        Intent intent = new Intent();
        intent.setAction("com.tencent.ysdk.framework.communicate.PipeService");
        intent.setPackage("com.tencent.android.qqdownloader");
        context.bindService(intent, PipeConnection.getInstance(), Context.BIND_AUTO_CREATE);
    }

    public void sendEvent(int event, Map map) {
        try {
            // 尝试发消息
            if (map == null)
                map = new HashMap();
            if (pipe != null) {
                pipe.sendEvent(event, map);
                Logger.d("pipe_sandbox", "event : " + event + " has send");
                return;
            }
            // 没有连接上 尝试连接
            Logger.d("pipe_sandbox", "service not connect");
            if (!bound) {
                // 尝试绑定
                bindPipeService(YsdkCore.getInstance().getContext());
            }
            // 缓存消息
            if (pendingEvents.add(new Pair(Integer.valueOf(event), map))) {
                Logger.d("pipe_sandbox", "event:" + event + " has cached");
            }
        } catch (RemoteException e) {
            Logger.e("pipe_sandbox", e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.d("pipe_sandbox", "pipe service has connected");
        bound = true;
        pipe = IPipeInterface.Stub.asInterface(iBinder);
        if (!pendingEvents.isEmpty() && pipe != null) {
            // 连接服务后，立刻发送绑定前缓存的事件
            for (Iterator<Pair<Integer, Map>> iterator = pendingEvents.iterator(); iterator.hasNext(); ) {
                Pair<Integer, Map> next = iterator.next();
                sendEvent(next.first.intValue(), next.second);
                iterator.remove();
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        pipe = null;
        bound = false;
    }
}
