/*
 * Reserves and paints dividers under the first rows of a RecyclerView, plus an extra gap under the
 * last of those rows. getItemOffsets leaves room for the divider under rows 0 to
 * mLastAttributePosition and adds mSpace under the last one. onDraw paints the theme's list
 * divider into that room for each attached child in the same range. Both methods ask isHeader, so
 * the rows that get room and the rows that get a line match.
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
 * Decoration of the article editor: a divider under the header rows, title (0), event (1) and,
 * when the game selects players, play style (2), and a space between the last of them and the body
 * (the same rule as ArticleAdapter's first paragraph of the body).
 */
public class ArticleFragmentItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mSpace;
    /**
     * 2 when playersFlag is set, otherwise 1; every position from 0 up to this value counts as a
     * header row.
     */
    private final int mLastAttributePosition;

    public ArticleFragmentItemDecoration(Context context, boolean playersFlag) {
        // Reads the theme's listDivider drawable, and the TypedArray is recycled once the drawable
        // is taken out.
        final TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mSpace = LocalUtils.dpToPx(8);
        mLastAttributePosition = playersFlag ? 2 : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // NO_POSITION is -1 for a view being removed, which isHeader rejects.
        final int position = parent.getChildAdapterPosition(view);
        if (isHeader(position)) {
            outRect.bottom = mDivider.getIntrinsicHeight();
            // With playersFlag true, row 2 gets the divider height plus 8dp, while rows 0 and 1
            // get only the divider height.
            if (position == mLastAttributePosition) {
                outRect.bottom += mSpace;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            if (!isHeader(parent.getChildAdapterPosition(child))) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just under the row, past its bottom margin and any animated
            // translation, so it follows a moving row into the room getItemOffsets reserved.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }

    private boolean isHeader(int position) {
        // Negative positions are excluded, so a detached view gets neither offset nor divider.
        return position >= 0 && position <= mLastAttributePosition;
    }
}
