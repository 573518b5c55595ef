/*
 * Dialog click listener that carries an ArticleFragment, one ArticleEditContent and an int
 * position, all chosen when it was built. On a click it passes the two stored values, then the
 * dialog and the button code, to _lambda$onDeleteVideoClick$55. This tells the fragment which item
 * the confirmation refers to.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.DialogInterface;

import net.jalnedor.www.gameband.data.ArticleEditContent;

final class ArticleFragment$$Lambda$7 implements DialogInterface.OnClickListener {
    private final ArticleFragment arg$1;
    private final ArticleEditContent arg$2;
    /**
     * The position is stored by value, so it stays the one given at creation even if the content
     * list changes before the click.
     */
    private final int arg$3;

    private ArticleFragment$$Lambda$7(ArticleFragment articleFragment, ArticleEditContent articleEditContent, int position) {
        this.arg$1 = articleFragment;
        this.arg$2 = articleEditContent;
        this.arg$3 = position;
    }

    private static DialogInterface.OnClickListener get$Lambda(ArticleFragment articleFragment, ArticleEditContent articleEditContent, int position) {
        return new ArticleFragment$$Lambda$7(articleFragment, articleEditContent, position);
    }

    public static DialogInterface.OnClickListener lambdaFactory$(ArticleFragment articleFragment, ArticleEditContent articleEditContent, int position) {
        return new ArticleFragment$$Lambda$7(articleFragment, articleEditContent, position);
    }

    public void onClick(DialogInterface dialogInterface, int which) {
        // The argument order, content, position, dialog, button, must match the fragment method.
        this.arg$1._lambda$onDeleteVideoClick$55(this.arg$2, this.arg$3, dialogInterface, which);
    }
}
