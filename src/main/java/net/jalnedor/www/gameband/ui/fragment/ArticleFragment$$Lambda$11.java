/*
 * Turns an ArticleFragment into a dialog button listener. Each click passes the dialog and the
 * pressed button code straight to _lambda$showConfirmDeleteEditDataDialog$59, which decides what
 * the click means.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.DialogInterface;

final class ArticleFragment$$Lambda$11 implements DialogInterface.OnClickListener {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$11(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static DialogInterface.OnClickListener get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$11(articleFragment);
    }

    /**
     * Returns a fresh listener bound to the given fragment on each call.
     */
    public static DialogInterface.OnClickListener lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$11(articleFragment);
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        this.arg$1._lambda$showConfirmDeleteEditDataDialog$59(dialogInterface, which);
    }
}
