// Stand-in for SimpleCropView 1.1 (not served by any registry): an ImageView that loads an image
// from a Uri, rotates it, crops the largest centred frame of the chosen ratio (the whole image when
// FREE), scales the result down to the output max size and writes it to the save Uri. The frame is
// drawn as an outline; callbacks are posted to the main thread.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows a fixed crop frame, the largest centred rectangle of the chosen ratio, with no handles.
 * Unlike SimpleCropView, where the user drags and resizes the frame, touch does nothing here, so
 * every crop takes that centred area.
 */
public class CropImageView extends ImageView {

    public enum CropMode {
        FREE(0, 0), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_9_16(9, 16), CUSTOM(1, 1);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum RotateDegrees {
        ROTATE_90D(90);

        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    private CropMode mCropMode = CropMode.FREE;
    private int mCustomRatioX = 1;
    private int mCustomRatioY = 1;
    private int mOutputMaxWidth;
    private int mOutputMaxHeight;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mFramePaint.setColor(Color.WHITE);
    }

    public void setOutputMaxSize(int maxWidth, int maxHeight) {
        mOutputMaxWidth = maxWidth;
        mOutputMaxHeight = maxHeight;
    }

    /**
     * Decodes the Uri's path on the calling thread, so only file Uris load, unlike SimpleCropView,
     * which also opens content Uris through the content resolver.
     */
    public void startLoad(Uri source, LoadCallback callback) {
        // The caller hands in a file's Uri.
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            mMainHandler.post(callback::onError);
            return;
        }
        setBitmap(bitmap);
        mMainHandler.post(callback::onSuccess);
    }

    public void setCropMode(CropMode mode) {
        mCropMode = mode;
        invalidate();
    }

    public void setCustomRatio(int ratioX, int ratioY) {
        mCropMode = CropMode.CUSTOM;
        mCustomRatioX = ratioX;
        mCustomRatioY = ratioY;
        invalidate();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees.degrees);
        setBitmap(Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true));
    }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        if (mBitmap == null) {
            mMainHandler.post(cropCallback::onError);
            return;
        }
        Rect frame = frameRect();
        Bitmap cropped = Bitmap.createBitmap(mBitmap, frame.left, frame.top, frame.width(), frame.height());
        float scale = 1f;
        if (mOutputMaxWidth > 0 && mOutputMaxHeight > 0) {
            scale = Math.min(1f, Math.min((float) mOutputMaxWidth / cropped.getWidth(), (float) mOutputMaxHeight / cropped.getHeight()));
        }
        if (scale < 1f) {
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                    Math.max(1, Math.round(cropped.getHeight() * scale)), true);
        }
        final Bitmap result = cropped;
        mMainHandler.post(() -> cropCallback.onSuccess(result));
        boolean saved;
        try (OutputStream out = new FileOutputStream(saveUri.getPath())) {
            saved = result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException | RuntimeException e) {
            saved = false;
        }
        if (saved) {
            mMainHandler.post(() -> saveCallback.onSuccess(saveUri));
        } else {
            mMainHandler.post(saveCallback::onError);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        RectF frame = new RectF(frameRect());
        Matrix matrix = new Matrix(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        matrix.mapRect(frame);
        canvas.drawRect(frame, mFramePaint);
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    /** The largest centred rectangle of the crop ratio inside the held bitmap. */
    private Rect frameRect() {
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int ratioX = mCropMode == CropMode.CUSTOM ? mCustomRatioX : mCropMode.ratioX;
        int ratioY = mCropMode == CropMode.CUSTOM ? mCustomRatioY : mCropMode.ratioY;
        if (ratioX > 0 && ratioY > 0) {
            if ((long) width * ratioY > (long) height * ratioX) {
                width = Math.max(1, (int) ((long) height * ratioX / ratioY));
            } else {
                height = Math.max(1, (int) ((long) width * ratioY / ratioX));
            }
        }
        int left = (mBitmap.getWidth() - width) / 2;
        int top = (mBitmap.getHeight() - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }

}
