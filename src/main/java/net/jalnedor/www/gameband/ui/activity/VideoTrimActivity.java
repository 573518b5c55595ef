/*
 * Lets the user pick a time range in a video and cuts it out without re-encoding. The seek bar and
 * the timeline's two handles all work in fractions from 0 to 1 of the full length. A tap plays or
 * pauses the video, and while it plays, mProgressUpdater polls the player every 100 ms to move the
 * seek bar and stops playback at the right handle. Done pauses playback, shows a progress dialog
 * and runs trimVideo on the io scheduler. trimVideo copies the compressed samples of the range
 * into a new MP4 and saves a PNG thumbnail, and the resulting Video is returned to the caller on
 * the main thread.
 */
package net.jalnedor.www.gameband.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.ui.utilty.ProgressDialogController;
import net.jalnedor.www.gameband.ui.view.VideoSeekBar;
import net.jalnedor.www.gameband.ui.view.VideoTimelineView;
import net.jalnedor.www.gameband.util.LocalUtils;
import net.jalnedor.www.gameband.util.LogUtils;
import net.jalnedor.www.gameband.util.PrefUtils;
import net.jalnedor.www.gameband.util.VideoPlayer;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * 動画の範囲（最大140秒、VideoTimelineViewが制限）を選んで切り出す画面。
 * 完了で切り出した動画とサムネイルをfilesに書き、Videoを"trimmed_video_path"に入れて返す。
 * キャンセルと戻るはデータ無しで終わる（呼び出し元はdata != nullだけを見る）。
 */
public class VideoTrimActivity extends AppCompatActivity {

    private static final String TAG = VideoTrimActivity.class.getSimpleName();

    private static final String EXTRA_VIDEO_PATH = "video_path";
    /**
     * The caller reads the Parcelable Video from the result Intent under this key.
     */
    private static final String EXTRA_TRIMMED_VIDEO = "trimmed_video_path";

    /** 再生位置をシークバーに反映する間隔（ミリ秒） */
    private static final long PROGRESS_INTERVAL_MILLIS = 100;

    private String mVideoPath;
    private VideoPlayer mVideoPlayer;
    private VideoTimelineView mTimelineView;
    private VideoSeekBar mSeekBar;
    private ProgressDialogController mProgressDialogController;
    /**
     * Both subscriptions start out as empty subscriptions, so onPause and onDestroy can call
     * unsubscribe before anything has been subscribed.
     */
    private Subscription mProgressSubscription = Subscriptions.empty();
    private Subscription mTrimSubscription = Subscriptions.empty();
    /**
     * Created while the activity is being constructed on the main thread, so everything posted to
     * it, including mProgressUpdater, runs there.
     */
    private final Handler mHandler = new Handler();

    /**
     * 再生中だけ回り、シークバーを進める。選択範囲の終わりに来たら止めて範囲の先頭に戻す。
     */
    private final Runnable mProgressUpdater = new Runnable() {
        @Override
        public void run() {
            final int duration = mVideoPlayer.getDuration();
            // For example, at position 30000 of 60000 ms the progress is 0.5. A duration of 0,
            // which the player reports before it knows the length, gives 0 and avoids dividing by
            // zero.
            final float progress = duration > 0 ? (float) mVideoPlayer.getCurrentPosition() / duration : 0;
            if (progress >= mTimelineView.getRightProgress()) {
                pause();
                // Rewinding to the left handle means the next tap plays the range again from its
                // start.
                seekTo(mTimelineView.getLeftProgress());
            } else {
                mSeekBar.setProgress(progress);
                // The runnable posts itself again to keep the loop going; pause() breaks the loop
                // by removing it.
                mHandler.postDelayed(this, PROGRESS_INTERVAL_MILLIS);
            }
        }
    };

    public static Intent createIntent(Context context, String videoPath) {
        final Intent intent = new Intent(context, VideoTrimActivity.class);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        mVideoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        mProgressDialogController = new ProgressDialogController(this);

        final SimpleExoPlayerView playerView = (SimpleExoPlayerView) findViewById(R.id.video_trim_player);
        mVideoPlayer = new VideoPlayer(this, playerView);
        mVideoPlayer.setVideoPath(mVideoPath);
        // 動画をタップで再生 / 一時停止。範囲外からは範囲の先頭から再生する
        playerView.setOnClickListener(v -> {
            if (mVideoPlayer.isPlaying()) {
                pause();
            } else {
                final float progress = mSeekBar.getProgress();
                // For example, with the handles at 0.2 and 0.6 and the seek bar at 0.7, playback
                // jumps to 0.2 before it starts.
                if (progress < mTimelineView.getLeftProgress() || progress >= mTimelineView.getRightProgress()) {
                    seekTo(mTimelineView.getLeftProgress());
                }
                mVideoPlayer.start();
                // Starts the polling loop. Playback begins only when the video isn't playing, and
                // pause() has already removed any earlier post.
                mHandler.post(mProgressUpdater);
            }
        });

        mSeekBar = (VideoSeekBar) findViewById(R.id.video_trim_seek_bar);
        // A dragged fraction becomes milliseconds; for example, 0.25 of 80000 ms seeks to 20000.
        mSeekBar.setListener(progress -> mVideoPlayer.seekTo((long) (progress * mVideoPlayer.getDuration())));

        mTimelineView = (VideoTimelineView) findViewById(R.id.video_trim_timeline);
        mTimelineView.setVideoPath(mVideoPath);
        // つまみを動かしたら止めて、その位置の映像を見せる
        mTimelineView.setListener(left -> {
            pause();
            seekTo(left);
        }, right -> {
            pause();
            seekTo(right);
        });

        // No result is set, so the caller gets RESULT_CANCELED and a null Intent.
        findViewById(R.id.video_trim_txt_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.video_trim_txt_done).setOnClickListener(v -> trim());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller's subscription lasts only from onResume to onPause.
        mProgressSubscription = mProgressDialogController.subscribe();
    }

    @Override
    protected void onPause() {
        // Stops playback and the polling loop while the screen is hidden.
        pause();
        mProgressSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed during a trim, the result callbacks don't run.
        mTrimSubscription.unsubscribe();
        mVideoPlayer.release();
        mTimelineView.destroy();
        super.onDestroy();
    }

    private void pause() {
        mVideoPlayer.pause();
        mHandler.removeCallbacks(mProgressUpdater);
    }

    private void seekTo(float progress) {
        // For example, 0.5 of a 120000 ms video seeks to 60000. The seek bar is set directly
        // because the player doesn't move it.
        mVideoPlayer.seekTo((long) (progress * mVideoPlayer.getDuration()));
        mSeekBar.setProgress(progress);
    }

    private void trim() {
        // Stops playback and polling first, so nothing moves the player or the seek bar while the
        // file is written.
        pause();
        mProgressDialogController.show();
        // The handle positions are read here, on the main thread, and only the two floats go to
        // the io thread.
        final float left = mTimelineView.getLeftProgress();
        final float right = mTimelineView.getRightProgress();
        // Any exception thrown by trimVideo, checked or not, reaches the error callback. That
        // callback keeps the screen open, so the user can adjust the range and try again.
        mTrimSubscription = Single.fromCallable(() -> trimVideo(left, right))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(video -> {
                    mProgressDialogController.dismiss();
                    final Intent data = new Intent();
                    data.putExtra(EXTRA_TRIMMED_VIDEO, video);
                    setResult(RESULT_OK, data);
                    finish();
                }, throwable -> {
                    LogUtils.e(TAG, "trim: " + throwable);
                    mProgressDialogController.dismiss();
                    // No result is set on failure, so the activity stays where it is.
                    Toast.makeText(this, "動画の切り出しに失敗しました", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * 動画と音声のトラックを、範囲の直前のキーフレームから範囲の長さだけMP4に写し、
     * 先頭のフレームをPNGのサムネイルにする。
     *
     * @param left  範囲の先頭（動画全体に対する割合）
     * @param right 範囲の終わり（動画全体に対する割合）
     */
    private Video trimVideo(float left, float right) throws IOException {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(mVideoPath);
        // The metadata duration is in milliseconds; multiplying by 1000 gives microseconds, the
        // unit of MediaExtractor. For example, 140000 ms becomes 140000000 µs. A missing value
        // makes parseLong throw, which ends in the error callback.
        final long durationUs = Long.parseLong(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
        final String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        // ImageEditFragmentの画像と同じ名前の付け方で、アプリのfilesに置く
        final String fileName = PrefUtils.getString(this, PrefConstant.SP_KEY_USER_ID, null) + "_" + LocalUtils.getCurrentDateString();
        final File videoFile = getFileStreamPath(fileName + ".mp4");
        final File thumbnailFile = getFileStreamPath(fileName + ".png");

        final MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mVideoPath);
        final MediaMuxer muxer = new MediaMuxer(videoFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Indexed by extractor track; entries for tracks that are skipped stay 0 but are never
        // read, because only selected tracks produce samples.
        final int[] muxerTracks = new int[extractor.getTrackCount()];
        // Starts at 1 MiB and grows to the largest KEY_MAX_INPUT_SIZE that any kept track
        // declares, so one sample always fits in the buffer.
        int bufferSize = 1024 * 1024;
        for (int i = 0; i < muxerTracks.length; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String mime = format.getString(MediaFormat.KEY_MIME);
            // Tracks that are neither video nor audio are not selected and not added to the muxer.
            if (mime.startsWith("video/") || mime.startsWith("audio/")) {
                extractor.selectTrack(i);
                muxerTracks[i] = muxer.addTrack(format);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                }
            }
        }
        if (rotation != null) {
            // The source's rotation in degrees becomes the output's orientation hint; it has to be
            // set before muxer.start().
            muxer.setOrientationHint(Integer.parseInt(rotation));
        }

        // 切り出しはキーフレームからしか始められない。範囲の長さは変えずに先頭をキーフレームへずらすので、
        // 140秒を選べば140秒のまま
        extractor.seekTo((long) (durationUs * left), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        final long startUs = extractor.getSampleTime();
        final long endUs = startUs + (long) (durationUs * (right - left));

        final ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Starts only after every addTrack call and the orientation hint, which the muxer doesn't
        // accept once it has started.
        muxer.start();
        while (true) {
            info.offset = 0;
            info.size = extractor.readSampleData(buffer, 0);
            // A negative size means the end of the stream. The first sample of any track that lies
            // past endUs ends the loop for all tracks.
            if (info.size < 0 || extractor.getSampleTime() > endUs) {
                break;
            }
            // 時刻は元のまま渡す。MP4には各トラックの最初のサンプルからの時刻で書かれる
            info.presentationTimeUs = extractor.getSampleTime();
            info.flags = extractor.getSampleFlags();
            // Maps the extractor's track number to the muxer track created for it above.
            muxer.writeSampleData(muxerTracks[extractor.getSampleTrackIndex()], buffer, info);
            extractor.advance();
        }
        // stop() finishes the MP4 file, and both objects are released before the thumbnail is
        // taken.
        muxer.stop();
        muxer.release();
        extractor.release();

        // サムネイルは切り出した動画の最初のフレーム。回転済みなので、その大きさを動画の縦横にする
        final Bitmap thumbnail = retriever.getFrameAtTime(startUs);
        retriever.release();
        final FileOutputStream outputStream = new FileOutputStream(thumbnailFile);
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.close();

        // The URL fields are left unset, as Video's constructor doesn't fill them.
        return new Video(videoFile.getPath(), thumbnail.getWidth(), thumbnail.getHeight(), thumbnailFile.getPath());
    }
}
