/*
 * Adapts an ArticleFragment to an Action1 that casts each item to Long and passes it to
 * _lambda$onResume$53.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$5 implements Action1 {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$5(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static Action1 get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$5(articleFragment);
    }

    public static Action1 lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$5(articleFragment);
    }

    public void call(Object obj) {
        // The item stays boxed as Long, so a null reaches the fragment method as null instead of
        // failing here.
        this.arg$1._lambda$onResume$53((Long) obj);
    }
}
