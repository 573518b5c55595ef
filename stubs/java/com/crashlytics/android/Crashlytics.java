// Stand-in for Crashlytics (crash reporting; not rebuilt): log lines go to logcat.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private Crashlytics() {
    }

    /**
     * Only writes to logcat; Crashlytics keeps the line for crash reports.
     */
    public static void log(String msg) {
        Log.w("Crashlytics", msg);
    }
}
