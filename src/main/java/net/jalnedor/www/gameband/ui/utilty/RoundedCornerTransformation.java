package net.jalnedor.www.gameband.ui.utilty;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * Make round corners, inset by a margin
 */
public class RoundedCornerTransformation implements Transformation {
    private static final String TAG = RoundedCornerTransformation.class.getSimpleName();

    private final int radius;
    private final int margin;

    /**
     * @param radius Rounded corner radius in dp
     * @param margin margin around the rounded image in pixels
     */
    public RoundedCornerTransformation(int radius, int margin) {
        // Converted to pixels once here, so key() holds pixels and differs between screen
        // densities.
        this.radius = LocalUtils.dpToPx(radius);
        this.margin = margin;
    }

    /**
     * Picasso caches the transformed bitmap under this key, so the key must change whenever radius
     * or margin does.
     */
    @Override public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }

    /**
     * Picasso contract: the source is recycled because a different bitmap is returned.
     */
    @Override public Bitmap transform(Bitmap source) {
        final int width = source.getWidth();
        final int height = source.getHeight();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The shader maps the source 1:1 from (0, 0), so the margin cuts off the image's edges
        // rather than shrinking it.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // Only the rounded rect is painted, so the corners and the margin stay transparent.
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);

        // Must come after drawRoundRect, which reads the source through the shader.
        source.recycle();
        return output;
    }
}
