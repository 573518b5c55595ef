/*
 * Binds an ArticleFragment, a boolean and a Pair to an Action1 when it is built. Each item is cast
 * to Entry and passed, together with those two stored values, to _lambda$postArticle$60. The
 * values live in final fields, so later changes to the caller's variables do not reach this
 * action.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.support.v4.util.Pair;

import net.jalnedor.www.gameband.network.entity.Entry;

import rx.functions.Action1;

final class ArticleFragment$$Lambda$12 implements Action1 {
    private final ArticleFragment arg$1;
    private final boolean arg$2;
    private final Pair arg$3;

    private ArticleFragment$$Lambda$12(ArticleFragment articleFragment, boolean flag, Pair pair) {
        this.arg$1 = articleFragment;
        this.arg$2 = flag;
        this.arg$3 = pair;
    }

    private static Action1 get$Lambda(ArticleFragment articleFragment, boolean flag, Pair pair) {
        return new ArticleFragment$$Lambda$12(articleFragment, flag, pair);
    }

    public static Action1 lambdaFactory$(ArticleFragment articleFragment, boolean flag, Pair pair) {
        return new ArticleFragment$$Lambda$12(articleFragment, flag, pair);
    }

    public void call(Object obj) {
        // The argument order, flag then pair then entry, must match the fragment method's
        // parameter list.
        this.arg$1._lambda$postArticle$60(this.arg$2, this.arg$3, (Entry) obj);
    }
}
