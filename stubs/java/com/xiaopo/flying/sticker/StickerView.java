// Stand-in for the StickerView library (not served by any registry): a FrameLayout that draws its
// stickers over its children, lets one finger drag the sticker under it, and renders the sticker
// layer alone into createBitmap().
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves stickers only by one-finger dragging: unlike the StickerView library, there is no pinch to
 * scale or rotate and no icons on the current sticker for deleting or flipping it.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> mStickers = new ArrayList<>();
    private Sticker mCurrentSticker;
    private boolean mDragging;
    private float mLastX;
    private float mLastY;

    public StickerView(Context context) {
        super(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the sticker centred in the view, shrunk to fit when larger, and makes it current. */
    public StickerView addSticker(Sticker sticker) {
        float scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        if (scale <= 0f) {
            scale = 1f;
        }
        sticker.mMatrix.setScale(scale, scale);
        sticker.mMatrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        mStickers.add(sticker);
        mCurrentSticker = sticker;
        invalidate();
        return this;
    }

    public Sticker getCurrentSticker() {
        return mCurrentSticker;
    }

    /** Redraws the current sticker, which callers hand back after changing it. */
    public StickerView replace(Sticker sticker) {
        invalidate();
        return this;
    }

    /** The sticker layer alone, at the view's size. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_DOWN && findSticker(event.getX(), event.getY()) != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = findSticker(event.getX(), event.getY());
                if (touched == null) {
                    return super.onTouchEvent(event);
                }
                mCurrentSticker = touched;
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return super.onTouchEvent(event);
                }
                mCurrentSticker.mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
            default:
                break;
        }
        mLastX = event.getX();
        mLastY = event.getY();
        return true;
    }

    private Sticker findSticker(float x, float y) {
        for (int i = mStickers.size() - 1; i >= 0; i--) {
            if (mStickers.get(i).contains(x, y)) {
                return mStickers.get(i);
            }
        }
        return null;
    }

    private void drawStickers(Canvas canvas) {
        for (Sticker sticker : mStickers) {
            sticker.draw(canvas);
        }
    }
}
