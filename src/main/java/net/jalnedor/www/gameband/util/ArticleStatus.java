/*
 * Turns the article API's publication call for one entry and status into an Observable that emits
 * one placeholder object and then completes. On failure it errors with a RuntimeException holding
 * the API error's message, or a fixed fallback text when that message is empty.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.text.TextUtils;

import net.jalnedor.www.gameband.network.ArticleApi;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ArticleStatus {

    private static final String TAG = ArticleStatus.class.getSimpleName();

    public static Observable<Object> changeStatus(Context context, String entryId, int status) {
        return Observable.fromEmitter(emitter -> {
            // The API call starts only when the returned Observable is subscribed, and its result
            // is observed on the Android main thread.
            ArticleApi.getInstance().publication(entryId, status)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                            emitter.onNext(new Object());
                            emitter.onCompleted();
                    }, throwable -> {
                            emitter.onError(new RuntimeException(
                                        !TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "公開設定を変更できませんでした"
                                    ));
                        });
            }, Emitter.BackpressureMode.LATEST);
    }

}
