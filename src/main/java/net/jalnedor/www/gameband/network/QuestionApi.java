/*
 * Lists an entry's questions, loads a single question, and deletes or reports a question on behalf
 * of a user. Each call goes straight to a Retrofit proxy from ServiceFactory, held by a lazily
 * created singleton. Delete and report send the same body, {"question":{"user_id":...}}, which
 * names the acting user.
 */
package net.jalnedor.www.gameband.network;

import com.google.gson.JsonObject;

import java.util.List;

import net.jalnedor.www.gameband.network.entity.Question;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

import static net.jalnedor.www.gameband.network.ServiceFactory.create;

public class QuestionApi {
    private static QuestionApi sInstance;

    private final QuestionService mQuestionService = create(QuestionService.class);

    private QuestionApi() {
        super();
    }

    public static QuestionApi getInstance() {
        if (sInstance == null) {
            sInstance = new QuestionApi();
        }
        return sInstance;
    }

    public Single<List<Question>> questionList(String entryId) {
        return mQuestionService.questionList(entryId);
    }

    public Single<Question> questionDetail(String questionId) {
        return mQuestionService.questionDetail(questionId);
    }

    /**
     * Takes (userId, questionId), the reverse of report. Both parameters are Strings, so swapped
     * arguments at a call site still compile.
     */
    public Single<Response<Void>> delete(String userId, String questionId) {
        JsonObject body = new JsonObject();
        JsonObject question = new JsonObject();
        question.addProperty("user_id", userId);
        body.add("question", question);

        return mQuestionService.delete(questionId, body);
    }

    /**
     * Takes (questionId, userId), the reverse of delete, though it builds the same body.
     */
    public Single<Response<Void>> report(String questionId, String userId) {
        JsonObject body = new JsonObject();
        JsonObject question = new JsonObject();
        question.addProperty("user_id", userId);
        body.add("question", question);

        return mQuestionService.report(questionId, body);
    }

    interface QuestionService {
        @GET("questions.json")
        Single<List<Question>> questionList(
                @Query("entry_id") String entryId
        );

        /**
         * The path segment comes from questionId, so "7" requests questions/7.json.
         */
        @GET("questions/{questionId}.json")
        Single<Question> questionDetail(
                @Path("questionId") String questionId
        );

        @HTTP(method = "DELETE", path = "questions/{questionId}.json", hasBody = true)
        @Headers({
                "Accept: application/json",
                "Content-type: application/json; charset=utf-8"
        })
        Single<Response<Void>> delete(
                @Path("questionId") String questionId,
                @Body JsonObject body
        );

        @Headers({
                "Accept: application/json",
                "Content-type: application/json; charset=utf-8"
        })
        @POST("questions/{questionId}/report.json")
        Single<Response<Void>> report(
                @Path("questionId") String questionId,
                @Body JsonObject body
        );
    }
}
