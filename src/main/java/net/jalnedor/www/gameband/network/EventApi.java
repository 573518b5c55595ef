package net.jalnedor.www.gameband.network;

import com.google.gson.JsonObject;

import java.util.List;

import net.jalnedor.www.gameband.network.entity.Event;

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
 * Web API for Event use.
 */
public class EventApi {

    /**
     * There is no private constructor here, so callers can bypass getInstance. The lazy init is
     * also unsynchronized.
     */
    private static EventApi sInstance;
    private final EventService mEventService = ServiceFactory.create(EventService.class);

    public static EventApi getInstance() {

        if (sInstance == null) {
            sInstance = new EventApi();
        }

        return sInstance;
    }

    /**
     * Get event list.
     *
     * @param gameId current game id.
     * @param userId login user id.
     * @return user's event list.
     */
    public Single<List<Event>> eventList(String gameId, String userId) {

        return mEventService.events(gameId, userId);
    }

    /**
     * add event for question post.
     *
     * @param userId    login user id
     * @param gameId    current game id
     * @param eventName add event name.
     * @return response only.
     */
    public Single<Response<Void>> add(String userId, String gameId, String eventName) {
        // The event name is sent both as "name" and as "tag", and update does the same.
        JsonObject requestJson = new JsonObject();
        JsonObject eventJson = new JsonObject();
        eventJson.addProperty("user_id", userId);
        eventJson.addProperty("game_id", gameId);
        eventJson.addProperty("name", eventName);
        eventJson.addProperty("tag", eventName);
        requestJson.add("event", eventJson);

        return mEventService.add(requestJson);
    }

    /**
     * Update event for question post.
     *
     * @param userId    login user id
     * @param gameId    current game id
     * @param eventId   update event id
     * @param eventName update event name.
     * @return response only.
     */
    public Single<Response<Void>> update(String userId, String gameId, String eventId, String eventName) {
        JsonObject requestJson = new JsonObject();
        JsonObject eventJson = new JsonObject();
        eventJson.addProperty("user_id", userId);
        eventJson.addProperty("game_id", gameId);
        eventJson.addProperty("name", eventName);
        eventJson.addProperty("tag", eventName);
        requestJson.add("event", eventJson);

        return mEventService.update(eventId, requestJson);
    }

    /**
     * Delete event for question post.
     *
     * @param userId  login user id.
     * @param eventId delete event id.
     * @return response only.
     */
    public Single<Response<Void>> delete(String userId, String eventId) {
        JsonObject requestJson = new JsonObject();
        JsonObject eventJson = new JsonObject();
        eventJson.addProperty("user_id", userId);
        requestJson.add("event", eventJson);

        // The event id goes in the path. The body carries only the requesting user's id.
        return mEventService.delete(eventId, requestJson);
    }

    interface EventService {

        /**
         * Both ids are query parameters. Retrofit leaves out a null query value.
         */
        @GET("events.json")
        Single<List<Event>> events(@Query("game_id") String gameId, @Query("user_id") String userId);

        @POST("events/user_event_create.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> add(@Body JsonObject body);

        @PUT("events/{eventId}/user_event_update.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> update(@Path("eventId") String eventId, @Body JsonObject body);

        @HTTP(method = "DELETE", path = "events/{eventId}/user_event_destroy.json", hasBody = true)
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> delete(@Path("eventId") String eventId, @Body JsonObject body);
    }
}
