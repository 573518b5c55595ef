/*
 * Collects an article's image paths and videos, uploads them through MediaApi and registers them
 * as sources on an entry, all as one RxJava Observable. findMedia splits the edit contents into an
 * image path list and a video list, and can skip items that already have a remote URL. uploadMedia
 * joins four stages with concatWith: image uploads, image source registration, video uploads, then
 * video source registration. Each stage emits a placeholder object on success, and any error ends
 * the whole chain.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;

import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.network.MediaApi;
import net.jalnedor.www.gameband.ui.fragment.ArticleFragment;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MediaUploadManager {
    private static final String TAG = MediaUploadManager.class.getSimpleName();
    /**
     * Placeholder value passed to onNext by every stage; it carries no data, so subscribers can
     * only count emissions or wait for completion.
     */
    private static final Object DUMMY = new Object();
    private static MediaUploadManager sInstance;

    /**
     * Created on the first call and reused afterwards, so all callers share one MediaApi instance.
     */
    public static MediaUploadManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaUploadManager();
        }
        return sInstance;
    }

    private final MediaApi mMediaApi;

    private MediaUploadManager() {
        mMediaApi = MediaApi.getInstance();
    }

    public Pair<List<String>, List<Video>> findMedia(List<ArticleEditContent> relatedContents, boolean excludeUploadedMedia) {
        // With excludeUploadedMedia, an image whose imageUrl is already set is skipped. For
        // example, three image items with one URL set give two paths.
        final List<String> imageList = Stream.of(relatedContents)
                .filter(c -> excludeUploadedMedia
                        ? c.getDataType() == ArticleFragment.DATA_TYPE_IMAGE && TextUtils.isEmpty(c.getImageUrl())
                        : c.getDataType() == ArticleFragment.DATA_TYPE_IMAGE)
                .map(ArticleEditContent::getImagePath)
                .collect(Collectors.toList());

        // Filtered the same way as images, but by videoUrl; with excludeUploadedMedia set,
        // getVideo is called on every movie item, so each of them must carry a Video.
        final List<Video> videoList = Stream.of(relatedContents)
                .filter(c -> excludeUploadedMedia
                        ? c.getDataType() == ArticleFragment.DATA_TYPE_MOVIE && TextUtils.isEmpty(c.getVideo().videoUrl)
                        : c.getDataType() == ArticleFragment.DATA_TYPE_MOVIE)
                .map(ArticleEditContent::getVideo)
                .collect(Collectors.toList());

        // Both lists keep the order of relatedContents: first holds image paths, second holds
        // videos.
        return Pair.create(imageList, videoList);
    }

    public Observable<Object> uploadMedia(Context context, String userId, String entryId, List<String> imageList, List<Video> videoList) {
        // concatWith subscribes to a stage only after the previous one completes, so sources are
        // registered only once every upload has succeeded. With empty lists the upload stages
        // complete at once, but the registration calls are still made with the empty lists.
        return uploadImages(context, entryId, imageList)
                .concatWith(addImageSources(context, entryId, imageList))
                .concatWith(uploadVideos(context, userId, entryId, videoList))
                .concatWith(addVideoSources(context, entryId, videoList));
    }

    private Observable<Object> uploadImages(Context context, String entryId, List<String> imageList) {
        // toList gathers the paths, and reduce folds them into one merged Observable that starts
        // from empty. For example, paths a, b and c become empty.merge(a).merge(b).merge(c). That
        // emits three placeholders and completes after all three uploads, or stops at the first
        // error.
        return Observable.from(imageList)
                .toList()
                .flatMap(images -> Stream.of(images)
                        .reduce(Observable.empty(), (o, p) ->
                                o.mergeWith(uploadArticleImage(context, entryId, p))));
    }

    private Observable<Object> uploadVideos(Context context, String userId, String entryId, List<Video> videoList) {
        return Observable.from(videoList)
                .toList()
                .flatMap(videos -> Stream.of(videos)
                        .reduce(Observable.empty(), (o, p) ->
                                o.mergeWith(uploadArticleVideo(context, userId, entryId, p))));
    }

    private Observable<Object> uploadArticleImage(Context context, String entryId, String imagePath) {
        return Observable.create(subscriber -> {
            mMediaApi.uploadImage(entryId, imagePath)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only HTTP 201 counts as success; any other code, even 200, fails the
                        // stage.
                        if (response.code() == HttpURLConnection.HTTP_CREATED) {
                            subscriber.onNext(DUMMY);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onError(new RuntimeException("画像のアップロードに失敗しました。"));
                        }
                    }, subscriber::onError);
        }).subscribeOn(Schedulers.io());
    }

    /**
     * There is no subscribeOn here, so the call starts on whatever thread delivered the previous
     * stage's completion.
     */
    private Observable<Object> addImageSources(Context context, String entryId, List<String> imageList) {
        return Observable.create(subscriber -> {
            mMediaApi.addImageSources(entryId, imageList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(article -> {
                        subscriber.onNext(DUMMY);
                        subscriber.onCompleted();
                    }, error -> {
                        String message = "画像を登録できませんでした";
                        // The API error's own message is preferred; the fixed text is used only
                        // when that message is null or empty.
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            message = error.getMessage();
                        }
                        subscriber.onError(new RuntimeException(message));
                    });
        });
    }

    private Observable<Object> uploadArticleVideo(Context context, String userId, String entryId, Video video) {
        return Observable.create(subscriber -> {
            // Both files are checked before any network call, on the io thread, and a failed check
            // ends the stage without uploading.
            File videoFile = new File(video.videoPath);
            if (!videoFile.canRead()) {
                subscriber.onError(new RuntimeException("動画ファイルを読み込めませんでした。"));
                return;
            }

            File thumbnailFile = new File(video.thumbnailPath);
            if (!thumbnailFile.canRead()) {
                subscriber.onError(new RuntimeException("動画のサムネイルを読み込めませんでした。"));
                return;
            }

            mMediaApi.uploadVideo(userId, entryId, video)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        subscriber.onNext(DUMMY);
                        subscriber.onCompleted();
                    }, subscriber::onError);
        }).subscribeOn(Schedulers.io());
    }

    private Observable<Object> addVideoSources(Context context, String entryId, List<Video> videoList) {
        return Observable.create(subscriber -> {
            mMediaApi.addVideoSources(entryId, videoList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(article -> {
                        subscriber.onNext(DUMMY);
                        subscriber.onCompleted();
                    }, error -> {
                        // Same fallback rule as for images: the error's message wins when it is
                        // non-empty.
                        String message = "動画を登録できませんでした";
                        if (!TextUtils.isEmpty(error.getMessage())) {
                            message = error.getMessage();
                        }
                        subscriber.onError(new RuntimeException(message));
                    });
        });
    }
}
