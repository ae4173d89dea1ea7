/*
 * Supplies lazily created threads: the main looper, three named HandlerThreads chosen by id, a
 * low-priority pool for background work, and handlers that post to main or delay tasks. Each
 * resource is built on first use and then kept by the singleton. postDelayed runs on the YSDK_TEMP
 * thread obtained with id 3.
 */
package util.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadManager {
    private static volatile ThreadManager instance;
    private HandlerThread bgThread = null;
    private HandlerThread requestThread = null;
    private HandlerThread tempThread = null;
    private Handler taskHandler;
    private ExecutorService executor;
    private Handler mainHandler;

    private ThreadManager() { }

    public static ThreadManager getInstance() {
        if (instance == null) {
            synchronized (ThreadManager.class) {
                if (instance == null) {
                    instance = new ThreadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Id 0 is the main looper, 1 is YSDK_BG and 2 is YSDK_REQUEST; any other value, negative ones
     * included, gives YSDK_TEMP. A thread is started the first time its id is asked for, and
     * getLooper on a just-started HandlerThread waits until its looper exists.
     */
    public synchronized Looper getLooper(int threadId) {
        HandlerThread handlerThread;
        if (threadId == 0) {
            return Looper.getMainLooper();
        }
        if (threadId == 1) {
            if (this.bgThread == null) {
                this.bgThread = new HandlerThread("YSDK_BG");
                this.bgThread.start();
            }
            handlerThread = this.bgThread;
        } else if (threadId == 2) {
            if (this.requestThread == null) {
                this.requestThread = new HandlerThread("YSDK_REQUEST");
                this.requestThread.start();
            }
            handlerThread = this.requestThread;
        } else {
            if (this.tempThread == null) {
                this.tempThread = new HandlerThread("YSDK_TEMP");
                this.tempThread.start();
            }
            handlerThread = this.tempThread;
        }
        return handlerThread.getLooper();
    }

    public void postToMain(Runnable runnable) {
        try {
            // Builds a new Handler on each call. Exceptions from building or posting are only
            // printed.
            new Handler(Looper.getMainLooper()).post(runnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void postToMainDelayed(Runnable runnable, int delayMillis) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(getLooper(0));
        }
        this.mainHandler.postDelayed(runnable, delayMillis);
    }

    private static class PriorityThreadFactory implements ThreadFactory {

        private final ThreadGroup group;
        /**
         * Each factory starts this at 1 and reads it once, so every prefix ends in pool-1. The
         * first thread is named YSDK_TEMP_THREADS- pool-11, the second pool-12.
         */
        private final AtomicInteger poolCounter = new AtomicInteger(1);
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix;

        public PriorityThreadFactory() {
            final SecurityManager securityManager = System.getSecurityManager();
            group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            namePrefix = "YSDK_TEMP_THREADS- pool-" + poolCounter.getAndIncrement();
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Stack size 0 lets the VM pick its default. Threads are made non-daemon and given
            // priority 1, the lowest Java priority.
            Thread thread = new Thread(group, runnable, namePrefix + threadCounter.getAndIncrement(), 0);
            if (thread.isDaemon())
                thread.setDaemon(false);
            if (thread.getPriority() != 1)
                thread.setPriority(1);
            return thread;
        }
    }

    public synchronized void execute(Runnable runnable) {
        if (executor == null) {
            try {
                // Uses three worker threads. If creating the pool throws, an unbounded cached pool
                // is used instead; submit errors are only printed.
                executor = Executors.newFixedThreadPool(3, new PriorityThreadFactory());
            } catch (Throwable th) {
                executor = Executors.newCachedThreadPool(new PriorityThreadFactory());
            }
        }
        try {
            executor.submit(runnable);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void postDelayed(Runnable runnable, int delaySeconds) {
        if (taskHandler == null) {
            taskHandler = new Handler(getLooper(3));
        }
        // The delay is given in seconds, so 5 becomes 5000 ms. The multiplication is done in int,
        // so it holds only up to 2147483 seconds.
        taskHandler.postDelayed(runnable, delaySeconds * 1000);
    }
}
