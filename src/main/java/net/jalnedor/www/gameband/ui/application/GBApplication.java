package net.jalnedor.www.gameband.ui.application;

import android.app.Application;

import net.jalnedor.www.gameband.util.UserAgentProvider;

/**
 * Keeps the running Application reachable for code that has no Context of its own, and builds the
 * User-Agent that every API request sends.
 */
public class GBApplication extends Application {

    private static GBApplication sInstance;

    /**
     * Null until onCreate runs.
     */
    public static GBApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before UserAgentProvider.init, so getInstance already returns this instance while
        // init runs.
        sInstance = this;
        UserAgentProvider.init(this);
    }
}
