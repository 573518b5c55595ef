// Stand-in for the StickerView library (not served by any registry): a sticker that draws its text
// (colour, outline colour and width, typeface, alignment) through its own drawable.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws the text through its own drawable, using a StaticLayout that is cached in mLayout and
 * rebuilt when it is next needed after a setter that affects size. The layout is as wide as the
 * widest line, and at least 1 px. Width and height each add the outline width, and draw() shifts
 * by half of it, strokes the outline first and then fills the text.
 */
public class TextSticker extends Sticker {
    private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable mDrawable = new TextDrawable();
    private String mText = "";
    private int mTextColor = Color.BLACK;
    private int mOutlineColor = Color.TRANSPARENT;
    private float mOutlineWidth;
    private Layout.Alignment mAlignment = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout mLayout;

    public TextSticker(Context context) {
        mPaint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public TextSticker setText(String text) {
        mText = text == null ? "" : text;
        mLayout = null;
        return this;
    }

    public TextSticker setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public TextSticker setOutlineColor(int color) {
        mOutlineColor = color;
        return this;
    }

    /** Outline width in pixels; 0 draws no outline. */
    public TextSticker setOutlineWidth(float width) {
        mOutlineWidth = width;
        mLayout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        mPaint.setTypeface(typeface);
        mLayout = null;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        mAlignment = alignment;
        mLayout = null;
        return this;
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    int getWidth() {
        return layout().getWidth() + (int) Math.ceil(mOutlineWidth);
    }

    @Override
    int getHeight() {
        return layout().getHeight() + (int) Math.ceil(mOutlineWidth);
    }

    private StaticLayout layout() {
        if (mLayout == null) {
            mPaint.setStyle(Paint.Style.FILL);
            int width = 1;
            for (String line : mText.split("\n", -1)) {
                width = Math.max(width, (int) Math.ceil(mPaint.measureText(line)));
            }
            mLayout = new StaticLayout(mText, mPaint, width, mAlignment, 1f, 0f, false);
        }
        return mLayout;
    }

    private class TextDrawable extends Drawable {
        @Override
        public void draw(Canvas canvas) {
            StaticLayout layout = layout();
            canvas.save();
            canvas.translate(mOutlineWidth / 2f, mOutlineWidth / 2f);
            if (mOutlineWidth > 0) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(mOutlineWidth);
                mPaint.setColor(mOutlineColor);
                layout.draw(canvas);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mTextColor);
            layout.draw(canvas);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
