/*
 * Stateless Action1 that casts each item to Throwable and hands it to the static
 * _lambda$autoSave$70; one shared instance is reused by every caller.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$22 implements Action1 {
    private static final ArticleFragment$$Lambda$22 instance = new ArticleFragment$$Lambda$22();

    private ArticleFragment$$Lambda$22() {
    }

    public static Action1 lambdaFactory$() {
        // Returns the single shared instance.
        return instance;
    }

    public void call(Object obj) {
        ArticleFragment._lambda$autoSave$70((Throwable) obj);
    }
}
