/*
 * Wraps android.util.Log with a GB_ tag prefix and one compile-time switch; with LOG_ENABLED set
 * to false, every method returns without logging.
 */
package net.jalnedor.www.gameband.util;

import android.util.Log;

/**
 * Configure Log related constants.
 *
 */
public class LogUtils {
    // Prefix for all logs.
    private static final String LOG_PREFIX = "GB_";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * Upper bound on the length of the prefixed tag, which logTag keeps to.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;
    // Change here for whether or not to display log.
    private static final boolean LOG_ENABLED = false;

    private static String logTag(String str) {
        // Names longer than 20 characters are cut to their first 19 characters, giving a
        // 22-character tag; for example, a 25-character name becomes GB_ plus its first 19
        // characters, while a 20-character name passes unchanged as a 23-character tag.
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    public static void v(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.v(logTag(tag), msg);
        }
    }

    public static void i(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.i(logTag(tag), msg);
        }
    }

    public static void d(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.d(logTag(tag), msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.w(logTag(tag), msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLED) {
            Log.e(logTag(tag), msg);
        }
    }
}
