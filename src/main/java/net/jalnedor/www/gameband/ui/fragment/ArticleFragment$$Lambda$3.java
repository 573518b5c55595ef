/*
 * Adapts an ArticleFragment to an Action1 that casts each item to String and shows it through
 * showErrorDialog, so a stream of messages can drive error dialogs.
 */
package net.jalnedor.www.gameband.ui.fragment;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$3 implements Action1 {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$3(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static Action1 get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$3(articleFragment);
    }

    public static Action1 lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$3(articleFragment);
    }

    public void call(Object obj) {
        // A non-String item throws ClassCastException here; a null passes through the cast
        // unchanged.
        this.arg$1.showErrorDialog((String) obj);
    }
}
