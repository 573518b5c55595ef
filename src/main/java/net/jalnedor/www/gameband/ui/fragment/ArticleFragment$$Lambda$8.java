/*
 * Adapts an ArticleFragment to an RxJava Func1 that casts each item to Entry, runs it through
 * _lambda$setupEditData$56 and returns that method's result unchanged.
 */
package net.jalnedor.www.gameband.ui.fragment;

import net.jalnedor.www.gameband.network.entity.Entry;

import rx.functions.Func1;

final class ArticleFragment$$Lambda$8 implements Func1 {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$8(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static Func1 get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$8(articleFragment);
    }

    public static Func1 lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$8(articleFragment);
    }

    public Object call(Object obj) {
        // Unlike the Action1 adapters, this returns a value, so whatever the fragment method
        // returns is what the caller receives.
        return this.arg$1._lambda$setupEditData$56((Entry) obj);
    }
}
