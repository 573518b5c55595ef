/*
 * Wraps an ExoPlayer SimpleExoPlayer bound to the given view behind a small play, pause and seek
 * interface. The constructor builds the data-source and extractor factories that setVideoPath
 * reuses for each new source, so a path must be prepared before start has anything to play.
 * "Playing" here means the play-when-ready flag, not that frames are being shown. Listeners
 * receive the player's raw state changes.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import net.jalnedor.www.gameband.R;

public class VideoPlayer {

    private final DataSource.Factory mDataSourceFactory;
    private final ExtractorsFactory mExtractorsFactory;

    private final SimpleExoPlayer mPlayer;

    public VideoPlayer(Context context, SimpleExoPlayerView playerView) {
        // Measures bandwidth during playback.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Produces DataSource instances through which media data is loaded.
        mDataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)), bandwidthMeter);
        // Produces Extractor instances for parsing the media data.
        mExtractorsFactory = new DefaultExtractorsFactory();
        // 2. Create a default TrackSelector
        Handler mainHandler = new Handler();
        // It shares the bandwidth meter given to the data-source factory, so the throughput
        // measured while loading guides which video track is chosen.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector<MappingTrackSelector.MappedTrackInfo> trackSelector =
                new DefaultTrackSelector(mainHandler, videoTrackSelectionFactory);

        // 1. Create a default LoadControl
        LoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);
        // Attaching the player to the view lets the view render its video and show its controls.
        playerView.setPlayer(mPlayer);
    }

    /**
     * The two nulls pass no event handler or listener, so load errors from this source are not
     * reported here. Calling prepare again replaces whatever source was prepared before.
     */
    public void setVideoPath(String path) {
        // This is the MediaSource representing the media to be played.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(path),
                mDataSourceFactory, mExtractorsFactory, null, null);
        // Prepare the player with the source.
        mPlayer.prepare(videoSource);
    }

    public void start() {
        mPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        mPlayer.setPlayWhenReady(false);
    }

    /**
     * Rewinds to 0 and then pauses. The source stays prepared, so a later start plays from the
     * beginning.
     */
    public void stop() {
        seekTo(0);
        pause();
    }

    public void seekTo(long pos) {
        mPlayer.seekTo(pos);
    }

    /**
     * stop runs first so the play flag is cleared before the player is released.
     */
    public void release() {
        stop();
        mPlayer.release();
    }

    /**
     * This stays true while the player is buffering or has ended, as long as play-when-ready is
     * set.
     */
    public boolean isPlaying() {
        return mPlayer.getPlayWhenReady();
    }

    public int getCurrentPosition() {
        return (int) mPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return (int) mPlayer.getDuration();
    }

    /**
     * Each call adds one more listener, and earlier ones stay registered. Only state changes reach
     * the given listener; timeline, loading, error and discontinuity events are ignored.
     */
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        mPlayer.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }

            @Override
            public void onPositionDiscontinuity() {
            }
        });
    }

    /**
     * playbackState is passed through unchanged as ExoPlayer's own state int.
     */
    public interface PlayerStateChangeListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }
}
