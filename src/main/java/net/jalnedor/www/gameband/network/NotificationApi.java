/*
 * Fetches a user's comment notifications and marks the notifications for one question as read.
 * Both calls go through a Retrofit proxy from ServiceFactory, held by a lazily created singleton.
 */
package net.jalnedor.www.gameband.network;

import java.util.HashMap;

import net.jalnedor.www.gameband.network.entity.Notification;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

import static net.jalnedor.www.gameband.network.ServiceFactory.create;

public class NotificationApi {
  private static NotificationApi sInstance;

  private final NotificationService mNotificationService = create(NotificationService.class);

  private NotificationApi() {
    super();
  }

  public static NotificationApi getInstance() {
    if (sInstance == null) {
      sInstance = new NotificationApi();
    }
    return sInstance;
  }

  public Single<Notification> notification(String userId) {
    return mNotificationService.notification(userId);
  }

  /**
   * Sends {"user_id":..., "question_id":...} as JSON. With Single<Void>, callers only observe
   * success or an error.
   */
  public Single<Void> read(String userId, String questionId) {
    HashMap<String, String> body = new HashMap<>();
    body.put("user_id", userId);
    body.put("question_id", questionId);
    return mNotificationService.read(body);
  }

  interface NotificationService {
    /**
     * The user is passed as a query parameter, so user "42" requests
     * comment_notifications.json?user_id=42.
     */
    @GET("comment_notifications.json")
    Single<Notification> notification(
        @Query("user_id") String userId
    );

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @POST("comment_notifications/read.json")
    Single<Void> read(
        @Body HashMap<String, String> body
    );
  }
}
