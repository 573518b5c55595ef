/*
 * A single palette swatch that inflates its own layout, paints the inner content view with a color
 * taken from the pallet_color attribute or a later setColor call, and passes the selected state to
 * its container view.
 */
package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import net.jalnedor.www.gameband.R;

/**
 * 絵の具ボタン
 */

public class ColorPalletItemView extends FrameLayout {

    /**
     * Holds the last value given to setColor; getColor returns this field rather than reading it
     * back from the content view.
     */
    private int mColor;
    private final ViewGroup mContainerLayout;
    private final View mContentView;

    public ColorPalletItemView(Context context) {
        // Both shorter constructors chain to the three-argument one, so the layout is inflated and
        // the color is applied exactly once.
        this(context, null);
    }

    public ColorPalletItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPalletItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout as a child, which the findViewById
        // lookups on the next lines depend on.
        inflate(getContext(), R.layout.view_color_pallet_item, this);
        mContainerLayout = findViewById(R.id.container_layout);
        mContentView = findViewById(R.id.content);

        // Black is the default when pallet_color is not set.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ColorPalletItemView, defStyleAttr, 0);
        int color = typedArray.getColor(R.styleable.ColorPalletItemView_pallet_color, Color.BLACK);
        typedArray.recycle();

        setColor(color);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only the inner container is marked, so its state drawables change; super is not called,
        // so isSelected() on this view itself does not change.
        mContainerLayout.setSelected(selected);
    }

    public void setColor(@ColorInt int color) {
        mColor = color;
        mContentView.setBackgroundColor(mColor);
    }

    public int getColor() {
        return mColor;
    }
}
