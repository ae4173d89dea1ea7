/*
 * Holds one process-wide tag string, which is null until it is set.
 */
package app.stat;

public class StatContext {

    private static String tag;

    public static String getTag() {
        return tag;
    }

    public static void setTag(String tag) {
        StatContext.tag = tag;
    }
}
