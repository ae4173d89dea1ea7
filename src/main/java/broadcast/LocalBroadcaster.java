/*
 * Delivers intents to receivers inside this process only. Receivers and their filters are kept in
 * two parallel lists, added in pairs under the instance lock. send checks each filter in
 * registration order and posts each match to the main looper, so onReceive always runs on the main
 * thread, after send has returned.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process: a sent intent reaches, on the main thread, each receiver
 * registered here with a matching filter.
 */
public class LocalBroadcaster {
    private static volatile LocalBroadcaster instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Index i of receivers belongs to index i of filters; registerReceiver adds to both lists
     * together to keep them aligned.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
    private final List<IntentFilter> filters = new ArrayList<IntentFilter>();

    private LocalBroadcaster(Context context) {
        // The application context is kept, so the singleton does not hold on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field: only the first call's context is used, and later
     * calls ignore theirs.
     */
    public static LocalBroadcaster getInstance(Context context) {
        if (instance == null) {
            synchronized (LocalBroadcaster.class) {
                if (instance == null) {
                    instance = new LocalBroadcaster(context);
                }
            }
        }
        return instance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.add(receiver);
        filters.add(filter);
    }

    public synchronized void send(final Intent intent) {
        for (int i = 0; i < receivers.size(); i++) {
            // A negative result means no match; resolve false means the intent's MIME type is not
            // looked up from its data.
            if (filters.get(i).match(null, intent, false, "LocalBroadcaster") >= 0) {
                final BroadcastReceiver receiver = receivers.get(i);
                // Each delivery is posted, so a receiver never runs while the send lock is held,
                // even when send is called on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(context, intent);
                    }
                });
            }
        }
    }
}
