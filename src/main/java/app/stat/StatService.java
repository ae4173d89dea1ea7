/*
 * Interface to the stat module: a device id getter, a plain event report, and a timed report that
 * returns a boolean.
 */
package app.stat;

import java.util.Map;

/**
 * What the "stat" module offers to StatManager.
 */
public interface StatService {

    String getImei();

    void reportEvent(String eventCode, Map params, boolean isImmediately);

    boolean reportEventTimed(String eventCode, boolean isSuccessful, long elapsed, long accPage,
                             Map newValues, Map overwriteValues, boolean isImmediately);
}
