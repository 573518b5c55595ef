/*
 * Stateless Action1 that casts each item to Throwable and passes it to the static
 * _lambda$autoSave$68; one shared instance serves every caller.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$20 implements Action1 {
    private static final ArticleFragment$$Lambda$20 instance = new ArticleFragment$$Lambda$20();

    private ArticleFragment$$Lambda$20() {
    }

    /**
     * Returns that same instance every time.
     */
    public static Action1 lambdaFactory$() {
        return instance;
    }

    public void call(Object obj) {
        ArticleFragment._lambda$autoSave$68((Throwable) obj);
    }
}
