/*
 * Shows a strip of video thumbnails with a draggable start and end handle that pick a time range,
 * and the range is kept to at most 140 seconds. setVideoPath resets the range and opens a
 * MediaMetadataRetriever. The first onDraw that finds no frames and no pending load starts an
 * RxJava load: ten scaled frames are made on the io scheduler, and each is appended on the main
 * thread, which redraws the view. Touch handling turns a handle's pixel position into a 0..1
 * fraction of the padded width, reports it to that handle's listener, and pulls the other handle
 * in when the span exceeds the cap. destroy releases the retriever, recycles the frames and ends
 * the subscriptions.
 */
package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.annimon.stream.Stream;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.jalnedor.www.gameband.util.LogUtils;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Timeline view for selecting of video with timeline.
 */

public class VideoTimelineView extends View {
    /**
     * Upper limit of the selected span, in milliseconds (140 s).
     */
    private static final long MAX_DURATION_MILLIS = 140 * 1000;

    private static final String TAG = VideoTimelineView.class.getSimpleName();

    /**
     * Static, so one lock is shared by every instance; in this class only destroy takes it.
     */
    private static final Object mSync = new Object();

    /**
     * Handle positions as fractions of the padded content width, 0 at the left edge and 1 at the
     * right. The drag clamping in onTouchEvent keeps left no greater than right.
     */
    private float mProgressLeft = 0.0f;
    private float mProgressRight = 1.0f;

    /**
     * Holds the pending frame load; onDraw checks hasSubscriptions so it does not start a second
     * load.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    /**
     * Frames in time order, drawn in slot i by index; an entry is null where the retriever
     * returned no frame.
     */
    private final List<Bitmap> mVideoFrames = new ArrayList<>();

    private MediaMetadataRetriever mMediaMetadataRetriever;

    /**
     * Video length in milliseconds, read from the file's metadata; the time labels and the cap
     * checks multiply the progress fractions by it.
     */
    private long mVideoDuration;

    private final Paint mInsidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOutsidePaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final int mLineSize;
    private final int mCircleRadius;
    private final int mAdditionTouchWidth;

    private boolean mPressedLeft;
    private boolean mPressedRight;

    /**
     * Horizontal offset between the finger and the handle at press time, so the handle does not
     * jump under the finger during a drag.
     */
    private float mPressDx;

    private LeftProgressChangeListener mLeftProgressChangeListener;
    private RightProgressChangeListener mRightProgressChangeListener;

    /**
     * Constructor.
     *
     * @param context Context
     */
    public VideoTimelineView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param attrs   Attributes
     */
    public VideoTimelineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context  Context
     * @param attrs    Attributes
     * @param defStyle Default style
     */
    public VideoTimelineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        mInsidePaint.setColor(Color.WHITE);

        // Half-transparent black that dims the strip outside the selected range.
        mOutsidePaint.setColor(0x7f000000);

        mTextPaint.setColor(mInsidePaint.getColor());
        // scaledDensity makes the label size follow the user's font scale, while the line, circle
        // and touch sizes below use plain density.
        mTextPaint.setTextSize(12 * dm.scaledDensity);

        mLineSize = (int) (2 * dm.density);
        mCircleRadius = (int) (8 * dm.density);
        mAdditionTouchWidth = (int) (18 * dm.density);
    }

    public float getLeftProgress() {
        return mProgressLeft;
    }

    public float getRightProgress() {
        return mProgressRight;
    }

    /**
     * Sets a path of video file.
     *
     * @param videoPath Path of video file
     */
    public void setVideoPath(final String videoPath) {
        mProgressLeft = 0.0f;
        mProgressRight = 1.0f;

        // An earlier video's frames and their load are dropped, and the redraw loads the new ones.
        mSubscription.clear();
        mVideoFrames.clear();
        invalidate();

        mMediaMetadataRetriever = new MediaMetadataRetriever();

        try {
            mMediaMetadataRetriever.setDataSource(videoPath);

            mVideoDuration = Long.parseLong(mMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

            // Long videos start with only the first 140 s selected. Example: a 280000 ms video
            // gives right progress 0.5.
            if (mVideoDuration > MAX_DURATION_MILLIS) {
                mProgressRight = (float) MAX_DURATION_MILLIS / mVideoDuration;
            }
        } catch (final IllegalArgumentException e) {
            LogUtils.e(TAG, "setVideoPath: " + e);
        }
    }

    /**
     * Sets listeners for getting new values of left and right progress.
     *
     * @param left  Left progress change listener
     * @param right Right progress change listener
     */
    public void setListener(@NonNull LeftProgressChangeListener left, @NonNull RightProgressChangeListener right) {
        mLeftProgressChangeListener = left;
        mRightProgressChangeListener = right;
    }

    /**
     * Releases allocated resources.
     */
    public void destroy() {
        synchronized (mSync) {
            try {
                if (mMediaMetadataRetriever != null) {
                    mMediaMetadataRetriever.release();
                    mMediaMetadataRetriever = null;
                }
            } catch (final Exception e) {
                LogUtils.e(TAG, "destroy: " + e);
            }
        }

        // Nulls are skipped because failed frames are stored as null entries.
        Stream.of(mVideoFrames)
                .filter(bitmap -> bitmap != null)
                .forEach(bitmap -> bitmap.recycle());
        mVideoFrames.clear();

        mSubscription.unsubscribe();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }

        boolean result = false;

        final float x = event.getX();
        final float y = event.getY();

        int startX = startX();
        int endX = endX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The left handle is tested first, so when both hit areas overlap the press goes
                // to the left handle.
                if (isCircleTouched(x, y, startX)) {
                    result = true;

                    mPressedLeft = true;

                    mPressDx = (int) (x - startX);

                    // Keeps a scrolling parent from taking the gesture over while a handle is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                } else if (isCircleTouched(x, y, endX)) {
                    result = true;

                    mPressedRight = true;

                    mPressDx = (int) (x - endX);

                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPressedLeft) {
                    result = true;

                    // Clamped between the left padding edge and the end handle. Example: width
                    // 1000, padding 20, right progress 0.5 gives endX 520, so a drag to 600 stops
                    // at 520.
                    startX = (int) (x - mPressDx);
                    startX = Math.min(startX, endX);
                    startX = Math.max(left(), startX);

                    mProgressLeft = (float) (startX - left()) / width();

                    if (mLeftProgressChangeListener != null) {
                        mLeftProgressChangeListener.onLeftProgressChanged(mProgressLeft);
                    }

                    // When the new start leaves more than the cap before the end, the end is
                    // pulled in, and the right listener is not called for this. Example: 300000 ms
                    // video, left 0.2 and right 0.9 give 60000 and 270000 ms, so right becomes
                    // 200000 / 300000 ≈ 0.667.
                    final float endDuration = mVideoDuration * mProgressRight;
                    final float startDuration = mVideoDuration * mProgressLeft;

                    if (endDuration > startDuration + MAX_DURATION_MILLIS) {
                        mProgressRight = (startDuration + MAX_DURATION_MILLIS) / mVideoDuration;
                    }

                    invalidate();
                } else if (mPressedRight) {
                    result = true;

                    // Clamped between the current start handle and the right padding edge.
                    endX = (int) (x - mPressDx);
                    endX = Math.min(endX, right());
                    endX = Math.max(startX, endX);

                    mProgressRight = (float) (endX - left()) / width();

                    if (mRightProgressChangeListener != null) {
                        mRightProgressChangeListener.onRightProgressChanged(mProgressRight);
                    }

                    final float endDuration = mVideoDuration * mProgressRight;
                    final float startDuration = mVideoDuration * mProgressLeft;

                    // Mirror of the left-drag case: the start is pushed forward so that the span
                    // stays within the cap, and the left listener is not called for this.
                    if (startDuration < endDuration - MAX_DURATION_MILLIS) {
                        mProgressLeft = (endDuration - MAX_DURATION_MILLIS) / mVideoDuration;
                    }

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only one handle can be pressed, so only one flag is cleared.
                if (mPressedLeft) {
                    result = true;
                    mPressedLeft = false;
                } else if (mPressedRight) {
                    result = true;
                    mPressedRight = false;
                }
                break;
        }

        return result;
    }

    /**
     * The hit area is a band 2 * mAdditionTouchWidth wide around the handle's x, spanning the full
     * padded height. The parameter stands for either handle's x.
     */
    private boolean isCircleTouched(float x, float y, int startX) {
        return startX - mAdditionTouchWidth <= x && x <= startX + mAdditionTouchWidth
                && y >= top() && y <= bottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int startX = startX();
        final int endX = endX();

        // The text size is used as the label height; that height plus the circle radius is
        // reserved above and below the thumbnail strip for the labels and handle circles.
        final int textH = (int) mTextPaint.getTextSize();

        final int top = top() + textH + mCircleRadius;
        final int bottom = bottom() - textH - mCircleRadius;

        canvas.save();
        // The clip extends one circle radius past the padding so that handle circles at the edges
        // are not cut.
        canvas.clipRect(left() - mCircleRadius, top() - mCircleRadius, right() + mCircleRadius, bottom() + mCircleRadius);
        // Frames load once, sized from the measured strip at that draw; they are not reloaded if
        // the view is resized later.
        if (mVideoFrames.isEmpty() && !mSubscription.hasSubscriptions()) {
            loadVideoFrames(width(), bottom - top);
        } else {
            for (int i = 0; i < mVideoFrames.size(); i++) {
                final Bitmap bitmap = mVideoFrames.get(i);
                if (bitmap != null) {
                    // Frames sit side by side using their own width; a null entry leaves a gap in
                    // its slot.
                    canvas.drawBitmap(bitmap, left() + (bitmap.getWidth() * i), top, null);
                }
            }
        }

        canvas.drawRect(left(), top, startX, bottom, mOutsidePaint);
        canvas.drawRect(endX, top, right(), bottom, mOutsidePaint);

        // Four thin rectangles draw the white border around the selected range.
        canvas.drawRect(startX, top, startX + mLineSize, bottom, mInsidePaint);
        canvas.drawRect(startX, top, endX, top + mLineSize, mInsidePaint);
        canvas.drawRect(endX - mLineSize, top, endX, bottom, mInsidePaint);
        canvas.drawRect(startX, bottom - mLineSize, endX, bottom, mInsidePaint);
        canvas.restore();

        String text = getFormattedText(mVideoDuration * mProgressLeft);
        // The start time is drawn above the strip, to the right of the handle circle; the offset
        // by the font's bottom metric keeps descenders off the strip.
        canvas.drawText(text, startX + mCircleRadius, top - mTextPaint.getFontMetrics().bottom, mTextPaint);
        canvas.drawCircle(startX, top, mCircleRadius, mInsidePaint);

        text = getFormattedText(mVideoDuration * mProgressRight);
        final float textW = mTextPaint.measureText(text);
        // The end time is drawn below the strip and right-aligned so it ends one circle radius
        // left of the end handle.
        canvas.drawText(text, endX - mCircleRadius - textW, bottom + mCircleRadius + mTextPaint.getFontMetrics().bottom, mTextPaint);
        canvas.drawCircle(endX, bottom, mCircleRadius, mInsidePaint);
    }

    private String getFormattedText(float duration) {
        // Seconds are rounded up before the minutes are taken from them. Example: 59500 ms gives
        // 01:00.
        int mins = (int) Math.ceil(duration / 1000) / 60;
        // Example: 125300 ms rounds up to 126 s, giving 2 minutes and 6 seconds, shown as 02:06.
        int secs = ((int) Math.ceil(duration / 1000) - mins * 60);

        return String.format(Locale.US, "%02d:%02d", mins, secs);
    }

    private void loadVideoFrames(int width, final int height) {
        // Without a retriever, for example after destroy, nothing is loaded and the strip stays
        // empty.
        if (mMediaMetadataRetriever != null) {
            // Decoding runs on the io scheduler and the list is changed only on the main thread.
            // On error the failure is logged, and frames that already arrived stay in the list.
            mSubscription.add(VideoFramesLoadObservable.create(mMediaMetadataRetriever, width, height)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(frame -> {
                        mVideoFrames.add(frame);
                        invalidate();
                    }, throwable -> LogUtils.e(TAG, "VideoFramesLoadObservable: " + throwable)));
        }
    }

    private int width() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int height() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int left() {
        return getPaddingLeft();
    }

    private int top() {
        return getPaddingTop();
    }

    private int right() {
        return left() + width();
    }

    private int bottom() {
        return top() + height();
    }

    /**
     * Example: width 1000, padding 20 and left progress 0.25 give x 270.
     */
    private int startX() {
        return (int) (width() * mProgressLeft) + getPaddingLeft();
    }

    private int endX() {
        return (int) (width() * mProgressRight) + getPaddingLeft();
    }

    private static class VideoFramesLoadObservable {
        static Observable<Bitmap> create(MediaMetadataRetriever mediaMetadataRetriever, final int width, final int height) {
            // LATEST backpressure keeps only the newest pending frame if the subscriber falls
            // behind.
            return Observable.fromEmitter(new Action1<Emitter<Bitmap>>() {
                @Override
                public void call(Emitter<Bitmap> emitter) {
                    // Rounded up, so the ten slots cover the whole width. Example: width 1005 gives
                    // 101 px per frame.
                    final int widthPerFrame = (int) Math.ceil(width / 10f);

                    try {
                        final long duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        // Ten frames evenly spaced from the start of the video. getFrameAtTime
                        // takes microseconds, hence the factor 1000. Example: 20000 ms gives
                        // frames at 0, 2, …, 18 s.
                        final long frameInterval = duration / 10;

                        for (int i = 0; i < 10; i++) {
                            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(i * frameInterval * 1000);
                            if (bitmap != null) {
                                Bitmap bitmapOut = Bitmap.createBitmap(widthPerFrame, height, bitmap.getConfig());

                                Canvas canvas = new Canvas(bitmapOut);

                                final float scaleX = (float) widthPerFrame / bitmap.getWidth();
                                final float scaleY = (float) height / bitmap.getHeight();

                                // The larger scale makes the frame cover the whole slot, and the
                                // canvas bounds crop the excess. Example: a 1280x720 frame into a
                                // 101x60 slot scales by 0.0833 to 106x60, with dstLeft -2.
                                final float scale = Math.max(scaleX, scaleY);

                                final int w = (int) (bitmap.getWidth() * scale);
                                final int h = (int) (bitmap.getHeight() * scale);

                                final Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                                // Center-crop the scaled frame into the slot
                                final int dstLeft = (widthPerFrame - w) / 2;
                                final int dstTop = (height - h) / 2;
                                final Rect dstRect = new Rect(dstLeft, dstTop, dstLeft + w, dstTop + h);

                                canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                                // The full-size source is recycled once it has been copied, so
                                // only the small slot bitmap is kept.
                                bitmap.recycle();
                                bitmap = bitmapOut;
                            }
                            // A null frame is still emitted so each frame's list index matches its
                            // time slot.
                            emitter.onNext(bitmap);
                        }
                        emitter.onCompleted();
                    } catch (final Exception e) {
                        emitter.onError(e);
                    }
                }
            }, Emitter.BackpressureMode.LATEST);
        }
    }

    /**
     * Called from onTouchEvent on each drag step of the end handle, with its new fraction.
     */
    public interface RightProgressChangeListener {
        void onRightProgressChanged(float progress);
    }

    /**
     * Called from onTouchEvent on each drag step of the start handle, with its new fraction.
     */
    public interface LeftProgressChangeListener {
        void onLeftProgressChanged(float progress);
    }
}
