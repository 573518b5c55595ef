/*
 * On an uncaught exception, saves the article that is open in the editing fragment to the server
 * as a draft, then passes the exception on to the handler that was the default when this object
 * was built. An article with no id is added and one with an id is updated through ArticleApi. The
 * returned entry is written to the local database through ArticleDao on the main thread. Each
 * request is retried twice and then any error is dropped. The save is only started, never awaited,
 * so the default handler runs straight after it.
 */
package net.jalnedor.www.gameband.util;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.annimon.stream.Stream;

import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.ui.fragment.ArticleFragment;

import rx.android.schedulers.AndroidSchedulers;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = UncaughtExceptionHandler.class.getSimpleName();

    private final FragmentActivity mActivity;
    private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    public UncaughtExceptionHandler(FragmentActivity activity) {
        mActivity = activity;
        // Captured once at construction, so it is the handler current at that moment, and every
        // exception is forwarded to it after handleException.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException();
        mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
    }

    /**
     * 例外時の処理を行う。現在の編集データを保存する
     */
    private void handleException() {
        // The fragment is found by a tag equal to its class's simple name. If it was not added
        // under that tag, the result is null and nothing is saved.
        ArticleFragment fragment =
                (ArticleFragment) mActivity.getSupportFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
        if (fragment != null) {
            ArticleEditData editData = fragment.getEditData();
            if (editData != null) {
                // An id that is null or empty marks an article not yet stored on the server.
                if (TextUtils.isEmpty(editData.getId())) {
                    // すべて未入力の場合は保存しない
                    if (!checkEditData(editData)) return;
                    // The draft status is set on the object being sent, so the server stores it as
                    // a draft.
                    editData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
                    ArticleApi.getInstance().add(editData)
                            .observeOn(AndroidSchedulers.mainThread())
                            .retry(2L)
                            .subscribe(entry -> ArticleDao.insert(mActivity, entry), throwable -> {});
                    // New data is only added; the update below is for data with an id.
                    return;
                }
                editData.setStatus(APIConstant.ARTICLE_STATUS_DRAFT);
                ArticleApi.getInstance().update(editData)
                        .observeOn(AndroidSchedulers.mainThread())
                        .retry(2L)
                        .subscribe(entry -> ArticleDao.updateEntry(mActivity, entry), throwable -> {});
            }
        }
    }

    /**
     * Returns true only when at least one title, headline, subhead, text or image item is filled
     * in, and the item at INDEX_EVENT has an event. Images count as filled by their path, the
     * other types by their text. If no item has one of those types, allMatch over the empty stream
     * is true, so false is returned.
     */
    private boolean checkEditData(ArticleEditData editData) {
        // 対象のコンテンツがすべて未入力の場合は保存しない
        boolean allEmptyContent = Stream.of(editData.getContent())
                .filter(c -> c.getDataType() == ArticleFragment.DATA_TYPE_TITLE ||
                        c.getDataType() == ArticleFragment.DATA_TYPE_HEADLINE ||
                        c.getDataType() == ArticleFragment.DATA_TYPE_SUBHEAD ||
                        c.getDataType() == ArticleFragment.DATA_TYPE_TEXT ||
                        c.getDataType() == ArticleFragment.DATA_TYPE_IMAGE)
                .allMatch(c -> (c.getDataType() == ArticleFragment.DATA_TYPE_IMAGE) ?
                        TextUtils.isEmpty(c.getImagePath()) : TextUtils.isEmpty(c.getText()));
        // For example, a title with text but no event at INDEX_EVENT passes this line and then
        // returns false.
        if (allEmptyContent) return false;
        // 2番目のコンテンツにイベントが設定されている場合のみ保存する
        return editData.getContent().get(ArticleEditContent.INDEX_EVENT).getEvent() != null;
    }
}
