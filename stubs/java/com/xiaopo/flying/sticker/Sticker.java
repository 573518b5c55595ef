// Stand-in for the StickerView library (not served by any registry): a sticker is a drawable placed
// on the StickerView by its own matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

public abstract class Sticker {
    final Matrix mMatrix = new Matrix();

    public abstract Drawable getDrawable();

    int getWidth() {
        int width = getDrawable().getIntrinsicWidth();
        return width > 0 ? width : 100;
    }

    int getHeight() {
        int height = getDrawable().getIntrinsicHeight();
        return height > 0 ? height : 100;
    }

    void draw(Canvas canvas) {
        Drawable drawable = getDrawable();
        canvas.save();
        canvas.concat(mMatrix);
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        canvas.restore();
    }

    /** Whether the view point (x, y) falls on this sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!mMatrix.invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }
}
