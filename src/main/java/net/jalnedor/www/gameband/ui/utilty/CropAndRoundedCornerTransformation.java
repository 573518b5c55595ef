/*
 * Crops a bitmap to the centred window that has the widthRatio:heightRatio shape, then paints that
 * window with rounded corners, as a Picasso transformation. The window is cut out with
 * Bitmap.createBitmap and drawn through a BitmapShader onto a new ARGB_8888 bitmap. Each bitmap is
 * recycled once it has been replaced. key() includes every parameter, so Picasso caches each shape
 * separately.
 */
package net.jalnedor.www.gameband.ui.utilty;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Transformation;

import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * Crop bitmap and make round corners
 */
public class CropAndRoundedCornerTransformation implements Transformation {
    private static final String TAG = CropAndRoundedCornerTransformation.class.getSimpleName();

    private final int radius;
    private final int widthRatio;
    private final int heightRatio;

    /**
     * @param radius Rounded corner radius
     * @param widthRatio ratio of width
     * @param heightRatio ratio of height
     */
    public CropAndRoundedCornerTransformation(int radius, int widthRatio, int heightRatio) {
        // The radius is stored after LocalUtils.dpToPx, so key() and drawRoundRect both use the
        // converted value rather than the argument.
        this.radius = LocalUtils.dpToPx(radius);
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override public String key() {
        return "rounded(radius=" + radius + ", widthRatio=" + widthRatio + ", heightRatio=" + heightRatio + ")";
    }

    @Override public Bitmap transform(Bitmap source) {
        // Both quotients use integer division before widening, and a zero ratio throws
        // ArithmeticException. Example: 1000x600 at 16:9 gives 600/9 = 66 and 1000/16 = 62, so the
        // second branch keeps width 1000 and cuts the height to 1000*9/16 = 562.
        float ratioBitmap = source.getHeight() / heightRatio;
        float ratioImage = source.getWidth() / widthRatio;

        float resizeHeight;
        float resizeWidth;
        if(ratioImage > ratioBitmap) {
            resizeHeight = source.getHeight();
            resizeWidth = source.getHeight() * widthRatio / heightRatio;
        }
        else if(ratioImage < ratioBitmap) {
            resizeHeight = source.getWidth() * heightRatio / widthRatio;
            resizeWidth = (float) source.getWidth();
        }
        else {
            resizeHeight = source.getWidth() * heightRatio / widthRatio;
            resizeWidth = source.getHeight() * widthRatio / heightRatio;
        }

        float vMargin = (float) source.getHeight() - resizeHeight;
        float hMargin = (float) source.getWidth() - resizeWidth;

        // Halving the margins centres the crop, so 1000x600 gives x = 0 and y = 19. The clamps
        // matter when the equal-quotient branch overshoots: 1000x560 at 16:9 gives height 562 and
        // vMargin -2, so y becomes 0 and the height becomes 560.
        int x = Math.max(0, (int) (hMargin / 2));
        int y = Math.max(0, (int) (vMargin / 2));
        // the centred area of the ratio, kept inside the source bounds
        int width = Math.min((int) resizeWidth, source.getWidth() - x);
        int height = Math.min((int) resizeHeight, source.getHeight() - y);

        Bitmap bmp;

        try {
            bmp = Bitmap.createBitmap(source, x, y, width, height);
        }
        catch (IllegalArgumentException e) {
            // When the region is rejected, the geometry is logged to Crashlytics and the exception
            // is rethrown, so Picasso still sees the failure.
            StringBuilder sb = new StringBuilder();
            sb.append("source bitmap size: ").append(source.getWidth()).append(" x ").append(source.getHeight())
                    .append(", x: ").append(x).append(", y: ").append(y).append(", width: ").append(width).append(", height: ").append(height)
                    .append(", x + width: ").append(x + width).append(", y + height: ").append(y + height);
            Crashlytics.log(sb.toString());

            throw e;
        }

        // createBitmap may return source itself when the region covers the whole bitmap, and that
        // object is still in use. Otherwise the input is released here, because only the returned
        // bitmap leaves this method.
        if (source != bmp) {
            source.recycle();
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A CLAMP shader at the bitmap's own size maps pixels one to one. drawRoundRect paints
        // only inside the rounded rectangle, so the corners stay transparent in the ARGB_8888
        // output.
        paint.setShader(new BitmapShader(bmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0, 0, bmp.getWidth(), bmp.getHeight()), radius, radius, paint);

        if (bmp != output) {
            bmp.recycle();
        }
        return output;
    }
}
