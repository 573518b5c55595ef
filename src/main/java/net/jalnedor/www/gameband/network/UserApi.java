/*
 * Handles account calls: sign-up, login, logout, fetching the current user, and three kinds of
 * update that all PUT to users.json. Every request body wraps its fields in a "user" object, such
 * as {"user":{"login":"...","password":"..."}}. Calls go through one Retrofit proxy from
 * ServiceFactory, held by a lazily created singleton. update unwraps the "user" member of its
 * reply with the shared Gson, while the other calls let the converter map the reply directly.
 */
package net.jalnedor.www.gameband.network;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

import net.jalnedor.www.gameband.network.entity.SignUp;
import net.jalnedor.www.gameband.network.entity.User;
import net.jalnedor.www.gameband.util.GsonProvider;
import net.jalnedor.www.gameband.util.ImageUtils;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;

import rx.Single;

import static net.jalnedor.www.gameband.network.ServiceFactory.create;

public class UserApi {
  private static UserApi sInstance;

  private final UserService mUserService = create(UserService.class);

  private UserApi() {
    super();
  }

  public static UserApi getInstance() {
    if (sInstance == null) {
      sInstance = new UserApi();
    }
    return sInstance;
  }

  /**
   * Both passwords are sent exactly as given; nothing here compares them.
   */
  public Single<SignUp> signUp(
      @NonNull String nickname,
      @NonNull String password,
      @NonNull String passwordConfirmation
  ) {
    JsonObject body = new JsonObject();
    JsonObject user = new JsonObject();
    user.addProperty("nickname", nickname);
    user.addProperty("password", password);
    user.addProperty("password_confirmation", passwordConfirmation);
    body.add("user", user);
    return mUserService.signUp(body);
  }

  /**
   * Returns the full Response rather than just the body, so callers can read the status and
   * headers along with the SignUp.
   */
  public Single<Response<SignUp>> login(String loginId, String password) {
    JsonObject body = new JsonObject();
    JsonObject user = new JsonObject();
    user.addProperty("login", loginId);
    user.addProperty("password", password);
    body.add("user", user);

    return mUserService.login(body);
  }

  public Single<Response<Void>> logout() {
    return mUserService.logout();
  }

  public Single<User> user() {
    return mUserService.user();
  }

  /**
   * Sends only the fields that are set. account, email and each profile field are skipped when
   * null or when there is no profile, while nickname is always added. A user with nickname "neko"
   * and no profile sends {"user":{"nickname":"neko"}}.
   */
  public Single<User> update(User user) {
    JsonObject body = new JsonObject();
    JsonObject userJson = new JsonObject();
    if (user.getAccount() != null) {
      userJson.addProperty("account", user.getAccount());
    }
    if (user.getEmail() != null) {
      userJson.addProperty("email", user.getEmail());
    }
    userJson.addProperty("nickname", user.getNickname());
    if (user.getProfile() != null && user.getProfile().getIntroduction() != null) {
      userJson.addProperty("introduction", user.getProfile().getIntroduction());
    }
    if (user.getProfile() != null && user.getProfile().getTwitterUrl() != null) {
      userJson.addProperty("twitter_url", user.getProfile().getTwitterUrl());
    }
    if (user.getProfile() != null && user.getProfile().getYoutubeUrl() != null) {
      userJson.addProperty("youtube_url", user.getProfile().getYoutubeUrl());
    }
    if (user.getProfile() != null && user.getProfile().getLobiUrl() != null) {
      userJson.addProperty("lobi_url", user.getProfile().getLobiUrl());
    }
    if (user.getProfile() != null && user.getProfile().getKamcordUrl() != null) {
      userJson.addProperty("kamcord_url", user.getProfile().getKamcordUrl());
    }
    body.add("user", userJson);

    // The reply wraps the user in a "user" member, which is pulled out and parsed with the shared
    // Gson instance.
    return mUserService.update(body)
        .map(jsonObject -> GsonProvider.get().fromJson(jsonObject.get("user"), User.class));
  }

  /**
   * Sends the current password alongside the new one and its confirmation, under current_password,
   * password and password_confirmation.
   */
  public Single<Void> updatePassword(
      String password,
      String newPassword,
      String newPasswordConfirmation
  ) {
    JsonObject body = new JsonObject();
    JsonObject user = new JsonObject();
    user.addProperty("current_password", password);
    user.addProperty("password", newPassword);
    user.addProperty("password_confirmation", newPasswordConfirmation);
    body.add("user", user);
    return mUserService.updatePassword(body);
  }

  /**
   * Uploads an icon bitmap that is already prepared. The original file path supplies only the file
   * name and the format: JPEG for image/jpeg and PNG for image/png.
   */
  public Single<User> updateProfileImage(
      String originalImagePath,
      Bitmap iconBmp
  ) {
    JsonObject body = new JsonObject();
    JsonObject user = new JsonObject();
    File imageFile = new File(originalImagePath);
    String fileName = imageFile.getName();
    String mimeType = ImageUtils.getMimeTypeOfFile(originalImagePath);
    Bitmap.CompressFormat compressFormat = null;
    switch (mimeType) {
      case "image/jpeg":
        compressFormat = Bitmap.CompressFormat.JPEG;
        break;
      case "image/png":
        compressFormat = Bitmap.CompressFormat.PNG;
        break;
    }
    user.addProperty("icon_file_name", fileName);
    try {
      // If encoding throws, the icon field is left out and the request still goes out with only
      // icon_file_name.
      user.addProperty("icon", ImageUtils.encodedBitmapToString(iconBmp, compressFormat));
    } catch (IOException e) {
      e.printStackTrace();
    }
    body.add("user", user);
    return mUserService.updateProfileImage(body);
  }

  /**
   * update, updateProfileImage and updatePassword share PUT users.json; they differ only in the
   * body sent and in how the reply is typed.
   */
  interface UserService {
    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @POST("users.json")
    Single<SignUp> signUp(
        @Body JsonObject body
    );

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @POST("users/sign_in.json")
    Single<Response<SignUp>> login(
        @Body JsonObject body
    );

    @DELETE("users/sign_out.json")
    Single<Response<Void>> logout();

    @GET("users.json")
    Single<User> user();

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @PUT("users.json")
    Single<JsonObject> update(
        @Body JsonObject body
    );

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @PUT("users.json")
    Single<User> updateProfileImage(
        @Body JsonObject body
    );

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @PUT("users.json")
    Single<Void> updatePassword(
        @Body JsonObject body
    );
  }
}
