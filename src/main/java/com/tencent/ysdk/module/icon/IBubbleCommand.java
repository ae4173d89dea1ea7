package com.tencent.ysdk.module.icon;

/**
 * Shows a bubble on the floating icon.
 */
public interface IBubbleCommand {
    void execute();
}
