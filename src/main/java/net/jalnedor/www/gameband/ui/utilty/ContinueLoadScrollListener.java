package net.jalnedor.www.gameband.ui.utilty;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Endless scroll: calls onLoadMore once when the list is scrolled near its end, and again only
 * after the list has grown. refreshData starts over after the list was reloaded.
 */
public abstract class ContinueLoadScrollListener extends RecyclerView.OnScrollListener {

    /** Rows left below the visible ones when the next page is requested. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLinearLayoutManager;
    private int mPreviousTotal = 0;
    /**
     * Starts as loading with a total of 0, so nothing is requested until the list holds at least
     * one row.
     */
    private boolean mLoading = true;

    public ContinueLoadScrollListener(LinearLayoutManager linearLayoutManager) {
        mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final int visibleItemCount = recyclerView.getChildCount();
        final int totalItemCount = mLinearLayoutManager.getItemCount();
        final int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        // The list has grown since the last request, so that page has arrived.
        if (mLoading && totalItemCount > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = totalItemCount;
        }

        // E.g. 40 rows, 10 visible, first visible 25: 40 - 10 = 30 <= 25 + 5, so the next page is
        // requested.
        if (!mLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            mLoading = true;
            onLoadMore();
        }
    }

    public void refreshData() {
        // After this reset, the reloaded list counts as grown at the next scroll, even if it is
        // shorter than before.
        mPreviousTotal = 0;
        mLoading = true;
    }

    public abstract void onLoadMore();
}
