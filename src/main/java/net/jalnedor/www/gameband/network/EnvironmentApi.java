/*
 * Registers a push notification endpoint for a user by sending a JSON POST through a Retrofit
 * service that is shared by one lazily created instance.
 */
package net.jalnedor.www.gameband.network;

import com.google.gson.JsonObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Single;

/**
 * Web API for Environment.
 */
public class EnvironmentApi {

    private static EnvironmentApi sInstance;
    /**
     * Retrofit proxy built once by ServiceFactory when the single instance is constructed.
     */
    private final EnvironmentService mEnvironmentService = ServiceFactory.create(EnvironmentService.class);

    private EnvironmentApi() {

    }

    public static EnvironmentApi getInstance() {
        // Creates the instance on the first call, and later calls return the same object.
        if (sInstance == null) {
            sInstance = new EnvironmentApi();
        }
        return sInstance;
    }

    /**
     * Add push notification endpoint.
     *
     * @param userId   user id.
     * @param endpoint endpoint registration id.
     * @return response.
     */
    public Single<Response<Void>> addEndpoint(String userId, String endpoint) {
        JsonObject body = new JsonObject();
        JsonObject env = new JsonObject();
        env.addProperty("user_id", userId);
        env.addProperty("endpoint", endpoint);
        // Nests the fields under push_endpoint, for example
        // {"push_endpoint":{"user_id":"u1","endpoint":"e1"}}.
        body.add("push_endpoint", env);

        return mEnvironmentService.addEndpoint(body);
    }

    interface EnvironmentService {

        @POST("push_endpoints.json")
        @Headers({"Accept: application/json", "Content-type: application/json; charset=utf-8"})
        Single<Response<Void>> addEndpoint(@Body JsonObject body);
    }
}
