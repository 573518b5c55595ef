package net.jalnedor.www.gameband.network;

import com.google.gson.JsonObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Single;

/**
 * Web API for Comment.
 */
public class CommentApi {

    /**
     * This lazy singleton is unsynchronized, so a race on the first call can create two instances.
     */
    private static CommentApi sInstance;
    private final CommentService mCommentService = ServiceFactory.create(CommentService.class);

    private CommentApi() {

    }

    public static CommentApi getInstance() {
        if (sInstance == null) {
            sInstance = new CommentApi();
        }
        return sInstance;
    }

    /**
     * Add a comment.
     *
     * @param questionId question id.
     * @param userId     login user id.
     * @param content    comment text.
     * @return response.
     */
    public Single<Response<Void>> add(String questionId, String userId, String content) {
        // Each field is wrapped in a "comment" object, following the server's nested parameter
        // format.
        JsonObject body = new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("question_id", questionId);
        comment.addProperty("user_id", userId);
        comment.addProperty("content", content);
        body.add("comment", comment);

        return mCommentService.add(body);
    }

    /**
     * Update a comment.
     *
     * @param questionId question id.
     * @param commentId  update comment id.
     * @param userId     login user id.
     * @param content    comment text.
     * @return response.
     */
    public Single<Response<Void>> update(String questionId, String commentId, String userId, String content) {
        JsonObject body = new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("question_id", questionId);
        comment.addProperty("user_id", userId);
        comment.addProperty("content", content);
        body.add("comment", comment);

        // Only the comment id goes in the path. The question id stays in the body.
        return mCommentService.update(commentId, body);
    }

    /**
     * Delete a comment.
     *
     * @param userId    login user id.
     * @param commentId delete comment id.
     * @return response.
     */
    public Single<Response<Void>> delete(String userId, String commentId) {
        // The only body field is the user id, and it is sent with DELETE to identify the
        // requester.
        JsonObject body = new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("user_id", userId);
        body.add("comment", comment);

        return mCommentService.delete(commentId, body);
    }

    /**
     * Report a comment.
     *
     * @param commentId report comment id.
     * @param userId    login user id.
     * @return response.
     */
    public Single<Response<Void>> report(String commentId, String userId) {
        JsonObject body = new JsonObject();
        JsonObject comment = new JsonObject();
        comment.addProperty("user_id", userId);
        body.add("comment", comment);

        return mCommentService.report(commentId, body);
    }

    interface CommentService {

        @POST("comments.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> add(@Body JsonObject body);

        @PUT("comments/{commentId}.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> update(@Path("commentId") String commentId, @Body JsonObject body);

        @HTTP(method = "DELETE", path = "comments/{commentId}.json", hasBody = true)
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> delete(@Path("commentId") String commentId, @Body JsonObject body);

        /**
         * report is a POST to a sub-resource, carrying only the reporting user's id.
         */
        @POST("comments/{commentId}/report.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> report(@Path("commentId") String commentId, @Body JsonObject body);
    }
}
