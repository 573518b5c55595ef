/*
 * Builds a custom user-agent once from the WebView's default agent and the API's agent using a
 * format resource. get returns it, or the initial field value if init has not run.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.webkit.WebView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;

public class UserAgentProvider {

    private static String sUserAgent = "";

    public static void init(Context context) {
        WebView webView = new WebView(context);
        String userAgent = webView.getSettings().getUserAgentString();
        sUserAgent = String.format(context.getString(R.string.format_custom_user_agent),
                userAgent, APIConstant.GB_API_USER_AGENT);
        // The WebView is made only to read its agent string and is destroyed straight away.
        webView.destroy();
    }

    public static String get() {
        return sUserAgent;
    }
}
