/*
 * A horizontal, centered row of swatches, one per ColorPallet constant in declaration order,
 * working as a single-choice color picker. Clicking a swatch makes it current, clears the
 * selection on every child, selects it and passes the matching constant to the listener. Child
 * index equals the constant's ordinal, and setSelectColor relies on that when it clicks a swatch
 * in code. The first swatch, WHITE, starts selected without any listener call.
 */
package net.jalnedor.www.gameband.ui.view;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.annimon.stream.Stream;

import net.jalnedor.www.gameband.R;

/**
 * ステッカーの色を選ぶパレットView
 */

public class StickerColorPalletView extends LinearLayout {

    /**
     * Declaration order sets the order of the swatches on screen, and each ordinal is the child
     * index used by setSelectColor.
     */
    public enum ColorPallet {
        WHITE(R.color.white),
        RED(R.color.red),
        ORANGE(R.color.orange_tangerine),
        GREEN(R.color.green_dormy),
        BLUE(R.color.blue_luxor),
        PURPLE(R.color.purple_400),
        BLACK(R.color.black),
        ;

        @ColorRes
        private final int mColorResId;

        ColorPallet(@ColorRes int colorResId) {
            mColorResId = colorResId;
        }

        public int getColor(Context context) {
            return ContextCompat.getColor(context, mColorResId);
        }

        /**
         * Resolves each constant's resource color and returns the first exact ARGB match, e.g. a
         * color not in the list gives WHITE; if two constants resolve to the same color, the
         * earlier one wins.
         */
        public static ColorPallet toColorPallet(Context context, int color) {
            return Stream.of(values())
                    .filter(colorPallet -> color == ContextCompat.getColor(context, colorPallet.mColorResId))
                    .findFirst()
                    .orElseGet(() -> ColorPallet.WHITE);
        }
    }

    /**
     * Set to the first child during construction and afterwards only replaced by another child, so
     * it always refers to a swatch in this row.
     */
    @NonNull
    private ColorPalletItemView mCurrentColorPallet;

    @Nullable
    private ColorChangeListener mListener;

    public StickerColorPalletView(Context context) {
        this(context, null);
    }

    public StickerColorPalletView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickerColorPalletView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        // Adds children in enum order, so child i belongs to ColorPallet.values()[i].
        Stream.of(ColorPallet.values()).forEach(colorPallet -> {
            // 子Viewを作る
            ColorPalletItemView child = new ColorPalletItemView(getContext());
            // 色設定
            child.setColor(ContextCompat.getColor(getContext(), colorPallet.mColorResId));
            // 子Viewを設定する
            addView(child);
            child.setOnClickListener(view -> {
                mCurrentColorPallet = child;
                // Clears every child of this layout, not only the previously current one, before
                // the clicked swatch is marked.
                Stream.range(0, getChildCount())
                        .map(this::getChildAt)
                        .forEach(childView -> childView.setSelected(false));
                mCurrentColorPallet.setSelected(true);

                if (mListener != null) {
                    // Reports the enum constant captured for this swatch rather than the color
                    // int.
                    mListener.onColorChanged(colorPallet);
                }
            });
        });

        // Initial selection is set directly rather than by a click, so no listener call happens
        // here, and none could, since no listener is registered yet.
        mCurrentColorPallet = (ColorPalletItemView) getChildAt(0);
        mCurrentColorPallet.setSelected(true);

    }

    public void setColorChangeListener(ColorChangeListener listener) {
        mListener = listener;
    }

    public void setSelectColor(ColorPallet colorPallet) {
        // Looks up the swatch by ordinal and performs a click so the same path runs as for a tap,
        // including the listener call, even when that color is already selected.
        mCurrentColorPallet = (ColorPalletItemView) getChildAt(colorPallet.ordinal());
        mCurrentColorPallet.performClick();
    }

    @ColorInt
    public int getSelectedColor() {
        // Returns the int stored in the swatch, which matches the resource color of its constant.
        return mCurrentColorPallet.getColor();
    }

    public interface ColorChangeListener {
        void onColorChanged(ColorPallet colorPallet);
    }
}
