package net.jalnedor.www.gameband.network;

import com.google.gson.JsonObject;

import java.util.List;

import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.network.converter.EntryJsonConverter;
import net.jalnedor.www.gameband.network.entity.Entry;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

/**
 * Web API for Article.
 */
public class ArticleApi {

    /**
     * This lazy singleton is unsynchronized. Concurrent first calls can each build their own
     * instance, each with its own service.
     */
    private static ArticleApi sInstance;
    private final ArticleService mArticleService = ServiceFactory.create(ArticleService.class);

    private ArticleApi() {

    }

    public static ArticleApi getInstance() {
        if (sInstance == null) {
            sInstance = new ArticleApi();
        }
        return sInstance;
    }

    /**
     * Get article list.
     *
     * @param userId     login user id.
     * @param gameId     current game id.
     * @param searchWord search by article title.
     * @param page       paging
     * @return article list corresponds search conditions.
     */
    public Single<List<Entry>> articleList(String userId, String gameId, String searchWord, int page) {

        return mArticleService.articleList(userId, gameId, searchWord, page);
    }

    /**
     * Get edit data.
     *
     * @param entryId entry id.
     * @return article detail.
     */
    public Single<Entry> editData(String entryId) {

        return mArticleService.editData(entryId);
    }

    /**
     * Article add.
     *
     * @param editData entry edit data.
     * @return new article id(with detail).
     */
    public Single<Entry> add(ArticleEditData editData) {
        JsonObject body = EntryJsonConverter.fromArticleEditData(editData);

        return mArticleService.add(body);
    }

    /**
     * Article edit.
     *
     * @param editData entry edit data.
     * @return new article id(with detail).
     */
    public Single<Entry> update(ArticleEditData editData) {
        JsonObject body = EntryJsonConverter.fromArticleEditData(editData);

        return mArticleService.update(editData.getId(), body);
    }

    /**
     * Delete the article.
     *
     * @param entryId delete article id.
     * @param userId  login user id
     * @return deleted response.
     */
    public Single<Response<Void>> delete(String entryId, String userId) {
        // The server expects the owner's id inside an "entry" object in the DELETE body.
        JsonObject body = new JsonObject();
        JsonObject entryJson = new JsonObject();
        entryJson.addProperty("user_id", userId);
        body.add("entry", entryJson);

        return mArticleService.delete(entryId, body);
    }

    /**
     * Publication change by entry id.
     *
     * @param entryId entry id, change status.
     * @param status  new publication status.
     * @return response.
     */
    public Single<Response<Void>> publication(String entryId, int status) {

        return mArticleService.publication(entryId, status);
    }

    interface ArticleService {

        @GET("entries.json")
        Single<List<Entry>> articleList(@Query("user_id") String userId,
                                        @Query("game_id") String gameId,
                                        @Query("title") String searchWord,
                                        @Query("page") int page);

        @GET("entries/{entryId}/app.json")
        Single<Entry> editData(@Path("entryId") String entryId);

        @POST("entries.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Entry> add(@Body JsonObject body);

        @PUT("entries/{entryId}.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Entry> update(@Path("entryId") String entryId, @Body JsonObject body);

        @HTTP(method = "DELETE", path = "entries/{entryId}.json", hasBody = true)
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> delete(@Path("entryId") String entryId, @Body JsonObject body);

        /**
         * The status goes in the URL path instead of a body, so this POST sends no JSON.
         */
        @POST("entries/{entryId}/change_status/{status}.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> publication(@Path("entryId") String entryId, @Path("status") int status);
    }
}
