/*
 * Stateless Action1 that passes each item, uncast, to the static _lambda$uploadMedia$64; one
 * shared instance serves every caller.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$16 implements Action1 {
    private static final ArticleFragment$$Lambda$16 instance = new ArticleFragment$$Lambda$16();

    private ArticleFragment$$Lambda$16() {
    }

    /**
     * Returns that same instance on every call.
     */
    public static Action1 lambdaFactory$() {
        return instance;
    }

    public void call(Object obj) {
        ArticleFragment._lambda$uploadMedia$64(obj);
    }
}
