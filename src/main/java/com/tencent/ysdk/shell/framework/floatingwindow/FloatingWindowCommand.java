package com.tencent.ysdk.shell.framework.floatingwindow;

/**
 * A window the SDK shows over the game, run by FloatingWindowManager once an activity can host it.
 */
public interface FloatingWindowCommand {

    /** The kind of window (1 icon, 2 message box, 3 ad, ...), reported with its stat events. */
    int getType();

    void execute();
}
