// Stand-in for ExoPlayer r2.0 (not served by any registry; a video renderer is not rebuilt): holds the media Uri for SimpleExoPlayer.prepare.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;


public final class ExtractorMediaSource implements MediaSource {
    private final Uri mUri;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        // Keeps only the Uri; every other argument is ignored.
        mUri = uri;
    }

    /** Stand-in only: lets the stand-in player read the media's duration. */
    public Uri getUri() {
        return mUri;
    }

    public interface EventListener {
    }
}
