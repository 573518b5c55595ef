package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView that takes the given width and a height in the drawable's aspect ratio, so the view
 * hugs the image and a layer laid over it at (0, 0) with the same size lines up with the image.
 */
public class ResizableImageView extends AppCompatImageView {

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Drawable drawable = getDrawable();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no drawable size, or an UNSPECIFIED width, there is no width to scale from, so the
        // ImageView measures as usual.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The height spec is ignored. E.g. width 1080, drawable 400x300: 1080 * 300 / 400 = 810;
        // integer division rounds down.
        final int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
