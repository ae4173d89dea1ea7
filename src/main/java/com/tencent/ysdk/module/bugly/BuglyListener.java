package com.tencent.ysdk.module.bugly;

/**
 * The game's crash-report listener.
 */
public interface BuglyListener {
}
