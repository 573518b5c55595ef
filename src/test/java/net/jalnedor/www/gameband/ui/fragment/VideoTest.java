/*
 * Tests the video job under Robolectric. A full editor run picks a file through the system picker,
 * trims it in VideoTrimActivity, inserts it, plays and deletes it, and uploads it on preview.
 * Other tests cover the trim screen's handles, playback span and cut, a direct MediaUploadManager
 * upload, and the validator. Media reading comes from durations and frames registered with
 * ShadowMediaMetadataRetriever and tracks added to ShadowMediaExtractor, while makeVideo writes
 * MP4 files through MediaMuxer whose samples are PNG frames. The helpers advance the main looper
 * by hand, so the order of clicks and idles decides what the UI has processed.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.EventApi;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.activity.VideoTrimActivity;
import net.jalnedor.www.gameband.ui.view.VideoSeekBar;
import net.jalnedor.www.gameband.ui.view.VideoTimelineView;
import net.jalnedor.www.gameband.util.MediaUploadManager;
import net.jalnedor.www.gameband.util.OkHttpClientProvider;
import net.jalnedor.www.gameband.util.PrefUtils;
import net.jalnedor.www.gameband.util.TwitterVideoValidator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import okhttp3.Request;

/** The video job: pick, trim, insert, play, delete, and upload on preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

    @Test
    public void pickTrimInsertDeleteAndPreview() throws Exception {
        // The user is made on the server directly, then signed in on game "1".
        MainActivity main = Host.launchSignedIn(Host.server().signUp("videographer", "Passw0rd"), "Passw0rd", "1");
        // The post button opens a new article in the editor, which the next line waits for.
        click(main.findViewById(R.id.main_fab_post));
        ArticleFragment article = Host.await(main, ArticleFragment.class);
        RecyclerView rows = (RecyclerView) main.findViewById(R.id.article_recycler);
        ((EditText) rows.getChildAt(0).findViewById(R.id.article_edit_text)).setText("動画の記事");
        String userId = PrefUtils.getString(main, "user_id", null);
        EventApi.getInstance().add(userId, "1", "大会").toBlocking().value();
        // Adds an event on the server and inserts it into the article, as picking it from the list
        // would.
        article.insertSelectedEvent(EventApi.getInstance().eventList("1", userId).toBlocking().value().get(0));
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File red = makeVideo(new File(dcim, "red.mp4"), 10, Color.RED);
        File blue = makeVideo(new File(dcim, "blue.mp4"), 6, Color.BLUE);

        // The first pick asks for the storage permission. It goes after the focused last paragraph
        // with a new empty one after it, and that paragraph's row still shows its own text.
        ((EditText) rows.getChildAt(3).findViewById(R.id.article_edit_text)).setText("最初\n\n二つ目");
        // Gives the editor time to handle the typed line breaks before row 4 takes focus, so the
        // video is inserted after that row.
        idle(500);
        rows.getChildAt(4).findViewById(R.id.article_edit_text).requestFocus();
        // Done with the full 10 s source kept; finishTrim delivers the result to the editor.
        Video first = finishTrim(main, pick(main, article, red, 10, Color.RED), R.id.video_trim_txt_done, 10);
        assertEquals(1, videos(article));
        assertEquals("二つ目", ((EditText) rows.findViewHolderForAdapterPosition(4).itemView
                .findViewById(R.id.article_edit_text)).getText().toString());
        // The editor now holds 7 rows, and the row at position 4 still shows its own text.
        assertEquals(7, rows.getAdapter().getItemCount());

        // Cancelled: no data back, nothing inserted.
        assertNull(finishTrim(main, pick(main, article, blue, 6, Color.BLUE), R.id.video_trim_txt_cancel, 6));
        assertEquals(1, videos(article));

        // Trimmed files are named by the second they are made in, as no user trims two in one.
        Thread.sleep(1000);
        Video second = finishTrim(main, pick(main, article, blue, 6, Color.BLUE), R.id.video_trim_txt_done, 6);
        assertEquals(2, videos(article));

        // The row plays its file through VideoPlayer and goes back to the start at the end.
        Field field = SimpleExoPlayerView.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        SimpleExoPlayer player = (SimpleExoPlayer) field.get(rowView(article, second, R.id.article_video));
        // The second video is the 6 s blue one, so its duration is 6000 ms.
        assertEquals(6000, player.getDuration());
        player.setPlayWhenReady(true);
        // Runs just past the 6 s end, where the row stops playback and seeks back to 0.
        idle(6100);
        assertFalse(player.getPlayWhenReady());
        assertEquals(0, player.getCurrentPosition());

        // Delete the first video after its confirmation: its files are removed.
        click(rowView(article, first, R.id.article_imgbtn_delete_image));
        // The confirmation is the dialog fragment tagged dialog_alert, shown after the delete tap.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog_alert")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(1, videos(article));
        // Confirming removes both the video file and its thumbnail from disk.
        assertFalse(new File(first.videoPath).exists());
        assertFalse(new File(first.thumbnailPath).exists());

        // Preview uploads the other video and its thumbnail; the stand-in sets their sources.
        click(main.findViewById(R.id.article_btn_preview));
        Host.await(main, PreviewFragment.class);
        // Reads the video item from the article JSON stored on the server under the editor's entry
        // id.
        JsonObject item = videoItem(article.getEditData().getId());
        assertEquals(new File(second.videoPath).getName(), item.get("video_file_name").getAsString());
        // The bytes served at video_src must equal the trimmed file's bytes.
        assertArrayEquals(Files.readAllBytes(new File(second.videoPath).toPath()), fetch(item.get("video_src").getAsString()));
        assertTrue(item.has("src"));
    }

    @Test
    @Config(shadows = SampleExtractor.class)
    public void trimHoldsTheLimitAndKeepsTheSpanFromTheKeyFrameBefore() throws Exception {
        String path = new File(Host.context().getCacheDir(), "long.mp4").getPath();
        // A 200 s green source; SampleExtractor, set in @Config, supplies its sample times.
        register(path, 200, Color.GREEN);
        // The track carries no bytes, because readSampleData in SampleExtractor writes each
        // sample.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class,
                VideoTrimActivity.createIntent(Host.context(), path)).setup().get();
        idle(500);
        VideoTimelineView timeline = (VideoTimelineView) trim.findViewById(R.id.video_trim_timeline);
        int left = timeline.getPaddingLeft();
        int width = timeline.getWidth() - left - timeline.getPaddingRight();
        assertEquals(0f, timeline.getLeftProgress(), 0f);
        // The span starts at its limit, 0.7 of the source, which is 140 of the 200 s.
        assertEquals(0.7f, timeline.getRightProgress(), 0.0001f);
        // The right handle to the end pulls the left one; the left one back pushes the right.
        drag(timeline, left + width * 0.7f, left + width);
        // Dragging the right handle from 0.7 to the end keeps the 0.7 span by pulling the left
        // handle to 0.3.
        assertEquals(0.3f, timeline.getLeftProgress(), 0.0001f);
        // Dragging the left handle from 0.3 back to 0.1 pushes the right handle to about 0.8, so
        // the span is still 0.7.
        drag(timeline, left + width * 0.3f, left + width * 0.1f);
        float from = timeline.getLeftProgress();
        float to = timeline.getRightProgress();
        assertEquals(0.7f, to - from, 0.0001f);
        VideoSeekBar seekBar = (VideoSeekBar) trim.findViewById(R.id.video_trim_seek_bar);
        // The seek bar sits at the left handle.
        assertEquals(from, seekBar.getProgress(), 0f);

        // Playing the span stops at its end and goes back to its start.
        trim.findViewById(R.id.video_trim_player).performClick();
        // 100 s in, playback is inside the 140 s span, so the seek bar has moved past its start.
        idle(100_000);
        assertTrue(seekBar.getProgress() > from);
        // At 145 s the 140 s span has ended, so the seek bar is back at its start.
        idle(45_000);
        assertEquals(from, seekBar.getProgress(), 0f);

        // The cut starts at the key frame before the span (one every 30 s) and keeps its 140 s.
        long startUs = (long) (200_000_000L * from) / 30_000_000L * 30_000_000L;
        long endUs = startUs + (long) (200_000_000L * (to - from));
        Video video = finishTrim(null, trim, R.id.video_trim_txt_done, 0);
        ByteBuffer kept = ByteBuffer.wrap(Files.readAllBytes(new File(video.videoPath).toPath()));
        assertEquals(startUs, kept.getLong(0));
        // The samples kept every 2 s from 0 to 140 s inclusive number 140/2+1 = 71, each an 8-byte
        // time.
        assertEquals((endUs - startUs) / 2_000_000L + 1, kept.limit() / 8);
        assertEquals(320, video.videoWidth);
        assertEquals(240, video.videoHeight);
        // The thumbnail is the frame registered at the cut's start, here second 0.
        assertTrue(BitmapFactory.decodeFile(video.thumbnailPath).sameAs(frame((int) (startUs / 1_000_000L), Color.GREEN)));
    }

    @Test
    public void anotherVideoPathShowsItsOwnFrames() {
        String red = new File(Host.context().getCacheDir(), "red.mp4").getPath();
        String blue = new File(Host.context().getCacheDir(), "blue.mp4").getPath();
        register(red, 10, Color.RED);
        register(blue, 6, Color.BLUE);
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class,
                VideoTrimActivity.createIntent(Host.context(), red)).setup().get();
        VideoTimelineView timeline = (VideoTimelineView) trim.findViewById(R.id.video_trim_timeline);
        // The timeline loads its frames when drawn, so this draws it until the frames read red.
        Host.runUntil("the red frames", () -> firstFrameColor(timeline) == Color.RED);
        // Switching the path must replace the red frames with the blue file's own frames.
        timeline.setVideoPath(blue);
        Host.runUntil("the blue frames", () -> firstFrameColor(timeline) == Color.BLUE);
    }

    @Test
    public void uploadSendsTheVideoBytesAndThumbnailAsParts() throws Exception {
        String login = Host.server().signUp("uploader", "Passw0rd");
        String userId = Host.server().findUser(login).get("id").getAsString();
        UserApi.getInstance().login(login, "Passw0rd").toBlocking().value();
        // 70,000 bytes from a seeded Random, so the same bytes come back on each run.
        byte[] bytes = new byte[70_000];
        new Random(7).nextBytes(bytes);
        File videoFile = new File(Host.context().getFilesDir(), userId + "_1.mp4");
        Files.write(videoFile.toPath(), bytes);
        File thumbnail = new File(Host.context().getFilesDir(), userId + "_1.png");
        Video video = new Video(videoFile.getPath(), 320, 240, thumbnail.getPath());
        ArticleEditData data = new ArticleEditData();
        data.setUserId(userId);
        data.setGameId("1");
        // Data type 5 marks a video row, the type the videos helper counts.
        data.setStatus(90);
        ArticleEditContent row = new ArticleEditContent();
        row.setDataType(5);
        row.setVideo(video);
        data.setContent(new ArrayList<>(Collections.singletonList(row)));
        String entryId = ArticleApi.getInstance().add(data).toBlocking().value().getId();

        // No thumbnail yet: the upload stops before sending anything.
        assertEquals("動画のサムネイルを読み込めませんでした。", upload(userId, entryId, video));
        // Nothing was sent, so the server item has no video source.
        assertFalse(videoItem(entryId).has("video_src"));

        Bitmap frame = frame(3, Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With the thumbnail on disk the upload completes with no error.
        assertNull(upload(userId, entryId, video));
        JsonObject item = videoItem(entryId);
        assertArrayEquals(bytes, fetch(item.get("video_src").getAsString()));
        byte[] served = fetch(item.get("src").getAsString());
        // The served thumbnail decodes to the same bitmap that was written.
        assertTrue(BitmapFactory.decodeByteArray(served, 0, served.length).sameAs(frame));
    }

    @Test
    public void twitterCheckRefusesAFileWithoutAVideoSize() throws IOException {
        // An audio-only file: the retriever reads its duration but no video size.
        File audio = new File(Host.context().getFilesDir(), "voice.m4a");
        // The file holds 16 zero bytes; only the duration is registered for it, with no width or
        // height.
        Files.write(audio.toPath(), new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(audio.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        assertFalse(TwitterVideoValidator.canUpload(audio.getPath()));
    }

    private static String upload(String userId, String entryId, Video video) {
        // One-element arrays let the subscriber lambdas store the outcome.
        String[] error = new String[1];
        boolean[] done = new boolean[1];
        MediaUploadManager.getInstance().uploadMedia(Host.context(), userId, entryId,
                Collections.emptyList(), Collections.singletonList(video))
                .subscribe(o -> { }, e -> { error[0] = e.getMessage(); done[0] = true; }, () -> done[0] = true);
        Host.runUntil("the upload", () -> done[0]);
        return error[0];
    }

    private static VideoTrimActivity pick(MainActivity main, ArticleFragment article, File source, int seconds, int color)
            throws IOException {
        // Read before the tap, because only a pick made without the grant triggers the permission
        // request.
        boolean granted = main.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
        click(main.findViewById(R.id.article_imgbtn_video));
        DialogFragment menu = (DialogFragment) article.getChildFragmentManager().findFragmentByTag("VideoMenuDialogFragment");
        menu.getDialog().findViewById(R.id.video_menu_btn_trim).performClick();
        idle(100);
        if (!granted) {
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Drops the next recorded activity start, so that the one read after the grant is the
            // picker.
            shadowOf(main).getNextStartedActivity();
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
        }
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // Answers the picker with the source file's URI.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        Host.runUntil("the trim screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The app picks the path for its copy of the source, so the metadata is registered under
        // that path.
        String path = intent.getStringExtra("video_path");
        register(path, seconds, color);
        ShadowMediaExtractor.reset(); // it selects one track only: one video at a time
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat("video/avc", 320, 240), Files.readAllBytes(new File(path).toPath()));
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();
        idle(500);
        return trim;
    }

    /** Done or cancel; the result goes to the editor. With no sample times the whole source is kept. */
    private static Video finishTrim(MainActivity main, VideoTrimActivity trim, int button, int seconds) {
        trim.findViewById(button).performClick();
        // Waits until the trim screen calls finish, so its result intent and code are set.
        Host.runUntil("the trim screen to finish", trim::isFinishing);
        Intent data = shadowOf(trim).getResultIntent();
        // Cancel sets no data intent, so video stays null.
        Video video = data == null ? null : data.getParcelableExtra("trimmed_video_path");
        // main is null when the trim screen was built directly, and then no result goes to an
        // editor.
        if (main != null) {
            // Done returns RESULT_OK with a video; cancel returns RESULT_CANCELED.
            assertEquals(video == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, shadowOf(trim).getResultCode());
            if (video != null) {
                // Registers the trimmed file with black frames so the editor's row can read its
                // duration.
                register(video.videoPath, seconds, Color.BLACK);
            }
            shadowOf(main).receiveResult(trim.getIntent(), shadowOf(trim).getResultCode(), data);
            idle(500);
        }
        return video;
    }

    private static int videos(ArticleFragment article) {
        int count = 0;
        for (ArticleEditContent content : article.getEditData().getContent()) {
            // Counts rows of data type 5, the video rows.
            count += content.getDataType() == 5 ? 1 : 0;
        }
        return count;
    }

    /** A view in the row of this video (rows are inserted after the focused one). */
    private static View rowView(ArticleFragment article, Video video, int id) {
        List<ArticleEditContent> content = article.getEditData().getContent();
        RecyclerView rows = (RecyclerView) article.getView().findViewById(R.id.article_recycler);
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i).getVideo() != null && content.get(i).getVideo().videoPath.equals(video.videoPath)) {
                // Scrolls to the row and idles so its holder is bound before the lookup.
                rows.scrollToPosition(i);
                idle(100);
                return rows.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
            }
        }
        throw new AssertionError("no row for " + video.videoPath);
    }

    private static JsonObject videoItem(String entryId) {
        // The entry's content field is a JSON array in a string; the first item of type "video" is
        // returned.
        String content = Host.server().getEntry(entryId).get("content").getAsString();
        for (JsonElement item : new JsonParser().parse(content).getAsJsonArray()) {
            if ("video".equals(item.getAsJsonObject().get("type").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no video in " + content);
    }

    private static byte[] fetch(String url) throws IOException {
        // Uses the app's own OkHttp client, so the request goes out as the app's requests do.
        return OkHttpClientProvider.get().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    private static void click(View view) {
        // Advances 900 ms before the tap and 100 ms after it, so the work the tap posts runs
        // before the next step.
        idle(900);
        view.performClick();
        idle(100);
    }

    private static void drag(View view, float from, float to) {
        // All three events share one timestamp and the vertical middle, moving only along x.
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, to, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, to, y, 0));
    }

    /** Draws the timeline (which loads its frames when drawn) and reads its first frame's right part. */
    private static int firstFrameColor(VideoTimelineView timeline) {
        Bitmap bitmap = Bitmap.createBitmap(timeline.getWidth(), timeline.getHeight(), Bitmap.Config.ARGB_8888);
        timeline.draw(new Canvas(bitmap));
        int width = timeline.getWidth() - timeline.getPaddingLeft() - timeline.getPaddingRight();
        // The first of ten frames is width/10 wide, and this reads 4/5 across it; with a 300 px
        // width that is 30 × 4 / 5 = 24 px past the left padding.
        return bitmap.getPixel(timeline.getPaddingLeft() + width / 10 * 4 / 5, timeline.getHeight() / 2);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Bitmap frame(int second, int color) {
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white "Ns" label makes frames of different seconds differ, which sameAs comparisons
        // depend on.
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(80);
        canvas.drawText(second + "s", 40, 150, paint);
        return bitmap;
    }

    /** A silent video, one PNG frame a second, written through the platform's muxer. */
    private static File makeVideo(File file, int seconds, int color) throws IOException {
        MediaMuxer muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        int track = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 320, 240));
        muxer.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int s = 0; s < seconds; s++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame(s, color).compress(Bitmap.CompressFormat.PNG, 100, out);
            // Each second is written as a key frame timed at s × 1,000,000 µs, with PNG bytes as
            // the sample data.
            info.set(0, out.size(), s * 1_000_000L, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, ByteBuffer.wrap(out.toByteArray()), info);
        }
        muxer.stop();
        muxer.release();
        return file;
    }

    /** What the platform's retriever would read: the duration, and the frames the timeline shows. */
    private static void register(String path, int seconds, int color) {
        // The duration is registered in milliseconds, for example "10000" for 10 s.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(seconds * 1000));
        for (int i = 0; i < 10; i++) {
            // Ten frames at each tenth of the duration. For 6 s they sit every 600,000 µs,
            // labelled i×6/10: 0, 0, 1, 1, 2, 3, 3, 4, 4, 5.
            ShadowMediaMetadataRetriever.addFrame(path, i * seconds * 100_000L, frame(i * seconds / 10, color));
        }
    }

    /** Adds sample times: a sample every 2 s holding its time, a key frame every 30 s, 200 s. */
    @Implements(MediaExtractor.class)
    public static class SampleExtractor extends ShadowMediaExtractor {
        /**
         * The current sample time in microseconds, shared by all the overrides below.
         */
        private long mTimeUs;

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Seeking rounds down to the key frame before, so a seek to 47 s lands at 30 s.
            mTimeUs = timeUs / 30_000_000L * 30_000_000L;
        }

        @Implementation
        protected long getSampleTime() {
            // -1 marks the end of the 200 s source.
            return mTimeUs < 200_000_000L ? mTimeUs : -1;
        }

        @Implementation
        protected int getSampleFlags() {
            // Only multiples of 30 s carry the sync flag.
            return mTimeUs % 30_000_000L == 0 ? MediaExtractor.SAMPLE_FLAG_SYNC : 0;
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // Writes the sample's own time as an 8-byte long, so the kept file records each
            // sample's time.
            buffer.putLong(offset, mTimeUs);
            return mTimeUs < 200_000_000L ? 8 : -1;
        }

        @Implementation
        protected boolean advance() {
            // Moves on 2 s and reports false once the 200 s end is reached.
            mTimeUs += 2_000_000L;
            return mTimeUs < 200_000_000L;
        }
    }
}
