package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Screen metrics of this device and display forms of the server's ISO-8601 timestamps
 * (e.g. 2017-01-01T10:00:00.000+09:00), shown in the device's time zone.
 */
public class LocalUtils {

    public static DisplayMetrics getWindowSize(Context context) {
        // Needs a Context that can return the window service.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics;
    }

    public static int dpToPx(int dp) {
        // Uses the system resources, so no Context is needed. E.g. density 3.0: 8dp = 24px,
        // rounded to nearest.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns e.g. "2017/01/01 10:00"; null gives "" and an unparseable value comes back as it is.
     */
    public static String changeDateTimeToString(String dateTime) {
        return format(dateTime, "yyyy/MM/dd HH:mm");
    }

    /**
     * Returns e.g. "2017.01.01"; null gives "" and an unparseable value comes back as it is.
     */
    public static String changeDateToPunctuationDotString(String dateTime) {
        return format(dateTime, "yyyy.MM.dd");
    }

    /**
     * Current time for use in a file name, e.g. "20170101100000".
     */
    public static String getCurrentDateString() {
        // Locale.US keeps ASCII digits whatever the device locale; the time is in the device's
        // time zone.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    private static String format(String dateTime, String pattern) {
        if (dateTime == null) {
            return "";
        }
        // Drops the fraction of a second and writes the offset as "+0900", a form that the 'Z'
        // pattern letter parses on every platform.
        String value = dateTime.trim()
                .replaceFirst("\\.\\d+", "")
                .replaceFirst("Z$", "+0000")
                .replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2");
        try {
            // SimpleDateFormat is not thread-safe, so fresh ones are made per call. The parsed
            // instant is formatted in the device's default time zone.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(value);
            return new SimpleDateFormat(pattern, Locale.US).format(date);
        } catch (ParseException e) {
            // Returns the input untouched, not the rewritten value.
            return dateTime;
        }
    }
}
