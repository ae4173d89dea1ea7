/*
 * Contract a Bugly module implements to receive the listener BuglyApi forwards.
 */
package ysdk.bugly;

import com.tencent.ysdk.module.bugly.BuglyListener;

public interface BuglyModule {
    void setListener(BuglyListener buglyListener);
}
