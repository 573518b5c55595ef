/*
 * Adapts an ArticleFragment to an Action1 that casts each item to Throwable and hands it to
 * _lambda$postArticle$61, which suits the error side of a subscription.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$13 implements Action1 {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$13(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static Action1 get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$13(articleFragment);
    }

    public static Action1 lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$13(articleFragment);
    }

    public void call(Object obj) {
        // An item that is not a Throwable throws ClassCastException here.
        this.arg$1._lambda$postArticle$61((Throwable) obj);
    }
}
