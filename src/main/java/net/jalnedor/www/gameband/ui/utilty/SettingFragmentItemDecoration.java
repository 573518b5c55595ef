/*
 * Gives fixed adapter positions of a RecyclerView their gaps and dividers. getItemOffsets adds a
 * 16dp gap above positions 4 and 16, and it leaves room for the divider below every row that
 * hasDivider accepts. onDraw paints the theme's list divider into that room for each attached
 * child that hasDivider accepts. The positions are constants, so the decoration only fits an
 * adapter whose rows sit at these indices.
 */
package net.jalnedor.www.gameband.ui.utilty;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * Decoration of the fixed settings list (see SettingAdapter.getItemViewType): a divider under every
 * row except the captions (0 and 4) and logout (16), and a space above the second caption and
 * above logout.
 */
public class SettingFragmentItemDecoration extends RecyclerView.ItemDecoration {

    private static final int POSITION_CAPTION_ACCOUNT = 0;
    private static final int POSITION_CAPTION_PROFILE = 4;
    /**
     * Positions past 16 still get a divider, because hasDivider excludes only these three and
     * NO_POSITION.
     */
    private static final int POSITION_LOGOUT = 16;

    private final Drawable mDivider;
    private final int mSpace;

    public SettingFragmentItemDecoration(Context context) {
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        // The dp value is converted with the system display density, so at density 2.0 this is
        // 32px.
        mSpace = LocalUtils.dpToPx(16);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        // The top gap and the bottom divider are decided separately: position 4 gets only the gap,
        // position 3 only the divider, and position 16 only the gap.
        if (position == POSITION_CAPTION_PROFILE || position == POSITION_LOGOUT) {
            outRect.top = mSpace;
        }
        if (hasDivider(position)) {
            outRect.bottom = mDivider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child))) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts under the row, past its bottom margin and translation, which puts it
            // in the bottom offset reserved above.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    private boolean hasDivider(int position) {
        // NO_POSITION is checked so that a row being removed gets neither offset nor line.
        return position != RecyclerView.NO_POSITION
                && position != POSITION_CAPTION_ACCOUNT
                && position != POSITION_CAPTION_PROFILE
                && position != POSITION_LOGOUT;
    }
}
