package net.jalnedor.www.gameband.ui.utilty;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.jalnedor.www.gameband.util.LocalUtils;

/**
 * Vertical space around the cards of a list: above the first card and below every card.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpaceItemDecoration(Context context) {
        mSpace = LocalUtils.dpToPx(8);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the first card gets top space; every other gap is the bottom space of the card
        // above, so gaps stay 8dp and not 16dp.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
        outRect.bottom = mSpace;
    }
}
