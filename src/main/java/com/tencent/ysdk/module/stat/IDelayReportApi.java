package com.tencent.ysdk.module.stat;

/**
 * Delayed-report API handed to the game.
 */
public interface IDelayReportApi {
    void addDelayReport(DelayReport report);
}
