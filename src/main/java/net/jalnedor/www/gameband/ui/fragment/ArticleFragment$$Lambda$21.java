/*
 * Adapts an ArticleFragment to an Action1 that casts each item to Entry and passes it to
 * _lambda$autoSave$69, which suits a success callback.
 */
package net.jalnedor.www.gameband.ui.fragment;

import net.jalnedor.www.gameband.network.entity.Entry;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$21 implements Action1 {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$21(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static Action1 get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$21(articleFragment);
    }

    public static Action1 lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$21(articleFragment);
    }

    public void call(Object obj) {
        // An item that is not an Entry throws ClassCastException here rather than inside the
        // fragment.
        this.arg$1._lambda$autoSave$69((Entry) obj);
    }
}
