/*
 * Action0 that holds an ArticleFragment and a String captured when it was built. When called with
 * no arguments, it hands that String to _lambda$uploadMedia$66, so each distinct String needs its
 * own action.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action0;

final class ArticleFragment$$Lambda$18 implements Action0 {
    private final ArticleFragment arg$1;
    private final String arg$2;

    private ArticleFragment$$Lambda$18(ArticleFragment articleFragment, String value) {
        this.arg$1 = articleFragment;
        this.arg$2 = value;
    }

    private static Action0 get$Lambda(ArticleFragment articleFragment, String value) {
        return new ArticleFragment$$Lambda$18(articleFragment, value);
    }

    public static Action0 lambdaFactory$(ArticleFragment articleFragment, String value) {
        return new ArticleFragment$$Lambda$18(articleFragment, value);
    }

    public void call() {
        // Takes no item, so the String is the only data the fragment method receives from here.
        this.arg$1._lambda$uploadMedia$66(this.arg$2);
    }
}
