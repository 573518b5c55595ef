// Stand-in for the PartyTrack SDK (install/event tracking, an ad service; not rebuilt): logs only.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public final class Track {
    private static final String TAG = "Track";

    private Track() {
    }

    /**
     * Only logs, while the SDK's Track sends to its tracking service.
     */
    public static void start(Context context, int appId, String appKey) {
        Log.d(TAG, "start " + appId);
    }

    public static void event(int eventId) {
        Log.d(TAG, "event " + eventId);
    }
}
