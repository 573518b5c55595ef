/*
 * Wraps an ArticleFragment in a Runnable whose run calls that fragment's _lambda$new$50, so the
 * fragment's own code can be handed to anything that runs tasks.
 */
package net.jalnedor.www.gameband.ui.fragment;

final class ArticleFragment$$Lambda$1 implements Runnable {
    private final ArticleFragment arg$1;

    private ArticleFragment$$Lambda$1(ArticleFragment articleFragment) {
        this.arg$1 = articleFragment;
    }

    private static Runnable get$Lambda(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$1(articleFragment);
    }

    /**
     * Builds a new Runnable bound to the given fragment on each call.
     */
    public static Runnable lambdaFactory$(ArticleFragment articleFragment) {
        return new ArticleFragment$$Lambda$1(articleFragment);
    }

    public void run() {
        this.arg$1._lambda$new$50();
    }
}
