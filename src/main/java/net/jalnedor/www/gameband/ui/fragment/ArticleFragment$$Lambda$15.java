/*
 * Holds an ArticleFragment and an int chosen when it was built, and forwards each item it
 * receives, cast to Throwable, together with that int to _lambda$updateArticle$63.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$15 implements Action1 {
    private final ArticleFragment arg$1;
    private final int arg$2;

    private ArticleFragment$$Lambda$15(ArticleFragment articleFragment, int value) {
        this.arg$1 = articleFragment;
        this.arg$2 = value;
    }

    private static Action1 get$Lambda(ArticleFragment articleFragment, int value) {
        return new ArticleFragment$$Lambda$15(articleFragment, value);
    }

    public static Action1 lambdaFactory$(ArticleFragment articleFragment, int value) {
        return new ArticleFragment$$Lambda$15(articleFragment, value);
    }

    public void call(Object obj) {
        // The stored int comes first and the Throwable second, matching the fragment method's
        // parameter order.
        this.arg$1._lambda$updateArticle$63(this.arg$2, (Throwable) obj);
    }
}
