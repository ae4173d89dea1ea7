package app.common;

import android.app.Dialog;

import util.thread.ThreadManager;

public class DialogUtils {

    /** Shows the dialog on the main thread, so it may be called from any thread. */
    public static void show(final Dialog dialog) {
        ThreadManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }
}
