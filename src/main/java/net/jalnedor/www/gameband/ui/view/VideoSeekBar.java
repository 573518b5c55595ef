/*
 * A custom seek bar that draws a gray horizontal line over the padded width and a white thumb
 * circle placed at progress times that width. Setting progress in code clamps it to 0..1 and
 * redraws without notifying the listener. A drag only starts when the touch-down lands near the
 * thumb; it keeps the finger's offset from the thumb center so the thumb does not jump, blocks
 * parent interception, and reports progress on each move and again on release.
 */
package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VideoSeekBar extends View {

    public interface ProgressChangeListener {
        void onProgressChanged(float progress);
    }

    private final Paint mLinePaint = new Paint();
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Sizes are converted from dp to pixels at construction, e.g. density 2.0 gives a 4 px line
     * and a 16 px radius.
     */
    private final int mLineHeight;
    private final int mCircleRadius;

    private ProgressChangeListener mListener;

    /**
     * Horizontal distance from the thumb center at touch-down, e.g. a touch 5 px right of center
     * stores 5, which each move subtracts so the thumb keeps its position under the finger.
     */
    private int mThumbDx = 0;
    private boolean mPressed = false;
    /**
     * Fraction of the padded width, kept in 0..1 by both the setter and the drag clamp.
     */
    private float mProgress = 0;

    public VideoSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mLinePaint.setColor(0xff5c5c5c);
        mCirclePaint.setColor(0xffffffff);

        float density = context.getResources().getDisplayMetrics().density;

        mLineHeight = (int) (2 * density);
        mCircleRadius = (int) (8 * density);
    }

    public VideoSeekBar(Context context) {
        this(context, null);
    }

    public VideoSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setListener(ProgressChangeListener progressChangeListener) {
        mListener = progressChangeListener;
    }

    public void setProgress(float progress) {
        // Clamps, e.g. 1.3 becomes 1.0 and -0.2 becomes 0; the listener is not called here.
        mProgress = Math.max(0, Math.min(progress, 1.0f));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (event != null) {
            float x = event.getX();
            float y = event.getY();

            int circleX = circleX();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A down away from the thumb returns false, and Android then delivers no
                    // further events of that gesture to this view.
                    if (isCircleTouched(x, y, circleX)) {
                        mPressed = true;
                        mThumbDx = (int) (x - circleX);
                        // Stops a parent such as a scrolling container from taking over the move
                        // events while the thumb is dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        invalidate();
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mPressed) {
                        // Keeps the thumb center between left() and right(), then converts it to a
                        // fraction, e.g. padding 10, width 200 and a finger at 120 with offset 10
                        // give 110, so progress 0.5.
                        int newCircleX = Math.max(left(), Math.min((int) (x - mThumbDx), right()));
                        mProgress = (newCircleX - left()) / (float) width();
                        if (mListener != null) {
                            mListener.onProgressChanged(mProgress);
                        }
                        invalidate();
                        handled = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mPressed) {
                        // UP reports the final value again, while CANCEL ends the drag without a
                        // report but keeps the progress already set by moves.
                        if (mListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                            mListener.onProgressChanged(mProgress);
                        }
                        mPressed = false;
                        invalidate();
                        handled = true;
                    }
                    break;
            }
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The line is centered on the full measured height with integer halves, so padding affects
        // only its horizontal extent.
        canvas.drawRect(left(), getMeasuredHeight() / 2 - mLineHeight / 2,
                right(), getMeasuredHeight() / 2 + mLineHeight / 2,
                mLinePaint);

        canvas.drawCircle(circleX(), getMeasuredHeight() / 2,
                mCircleRadius, mCirclePaint);
    }

    private boolean isCircleTouched(float x, float y, float circleX) {
        // Widens the touch area on each side, e.g. a 48 px height with an 8 px radius adds 20 px.
        int additionWidth = (height() - mCircleRadius) / 2;
        // Vertically the hit area is the padded content area only; horizontally it is the circle
        // plus the extra margin on both sides.
        return (circleX - mCircleRadius - additionWidth <= x && x <= circleX + mCircleRadius + additionWidth
                && y >= top() && y <= bottom());
    }

    /**
     * Position helpers derive from measured size and padding, so their results are only meaningful
     * after the view has been measured.
     */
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
     * Truncates to whole pixels, e.g. width 200, progress 0.25 and left padding 10 give 60.
     */
    private int circleX() {
        return (int) (width() * mProgress) + left();
    }
}
