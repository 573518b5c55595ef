// Stand-in for ExoPlayer r2.0 (not served by any registry; a video renderer is not rebuilt): keeps the player's
// state (play-when-ready, position advancing with the clock while playing, the duration read from a
// file source) and tells listeners STATE_READY after prepare and STATE_ENDED when the end is reached.
package com.google.android.exoplayer2;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays nothing: unlike ExoPlayer, which decodes and renders the media, this stub only keeps a
 * clock-driven position. It reads a duration just for file paths, so other sources report 0, their
 * position grows without end and STATE_ENDED never comes.
 */
public class SimpleExoPlayer implements ExoPlayer {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> mListeners = new CopyOnWriteArrayList<>();
    private final Runnable mReachEnd = () -> seekTo(getDuration());
    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    private long mDuration;
    private long mPosition;
    private long mPositionSetAt;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        mHandler.removeCallbacksAndMessages(null);
        mDuration = mediaSource instanceof ExtractorMediaSource ? readDuration(((ExtractorMediaSource) mediaSource).getUri()) : 0;
        mPosition = 0;
        mPositionSetAt = SystemClock.elapsedRealtime();
        mState = STATE_BUFFERING;
        // The real player reports readiness asynchronously, after prepare has returned.
        mHandler.post(() -> {
            mState = STATE_READY;
            mPositionSetAt = SystemClock.elapsedRealtime();
            notifyState();
            scheduleEnd();
        });
    }

    /**
     * Listeners hear nothing here, unlike ExoPlayer, which reports each change of play-when-ready
     * through onPlayerStateChanged.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        mPosition = getCurrentPosition();
        mPositionSetAt = SystemClock.elapsedRealtime();
        mPlayWhenReady = playWhenReady;
        scheduleEnd();
    }

    public boolean getPlayWhenReady() {
        return mPlayWhenReady;
    }

    public void seekTo(long positionMs) {
        mPosition = mDuration > 0 ? Math.min(Math.max(positionMs, 0), mDuration) : Math.max(positionMs, 0);
        mPositionSetAt = SystemClock.elapsedRealtime();
        if (mState == STATE_READY || mState == STATE_ENDED) {
            boolean ended = mDuration > 0 && mPosition >= mDuration;
            mState = ended ? STATE_ENDED : STATE_READY;
            if (ended) {
                notifyState();
            }
        }
        scheduleEnd();
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
        mListeners.clear();
        mPlayWhenReady = false;
        mState = STATE_IDLE;
    }

    public long getCurrentPosition() {
        if (mState != STATE_READY || !mPlayWhenReady) {
            return mPosition;
        }
        long position = mPosition + SystemClock.elapsedRealtime() - mPositionSetAt;
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public long getDuration() {
        return mDuration;
    }

    private void scheduleEnd() {
        mHandler.removeCallbacks(mReachEnd);
        if (mState == STATE_READY && mPlayWhenReady && mDuration > 0) {
            mHandler.postDelayed(mReachEnd, mDuration - getCurrentPosition());
        }
    }

    private void notifyState() {
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(mPlayWhenReady, mState);
        }
    }

    private static long readDuration(Uri uri) {
        String path = uri.getScheme() == null || "file".equals(uri.getScheme()) ? uri.getPath() : null;
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // release only frees native resources
            }
        }
    }
}
