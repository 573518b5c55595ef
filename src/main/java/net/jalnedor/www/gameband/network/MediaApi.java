/*
 * Sends an entry's images and videos to the server and registers their file names as sources of
 * that entry. uploadImage and uploadVideo each push one file along with its local path, marked
 * with "?status=local", while addImageSources and addVideoSources send only the file names of a
 * batch. All four calls go through one MediaService proxy built by ServiceFactory and held by a
 * lazily created singleton. An unreadable image, or an IOException while encoding, comes back as
 * an errored Single instead of a thrown exception.
 */
package net.jalnedor.www.gameband.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.util.ImageUtils;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Single;

import static net.jalnedor.www.gameband.network.ServiceFactory.create;

public class MediaApi {
  /**
   * Created on the first getInstance call and returned by every later call.
   */
  private static MediaApi sInstance;

  private final MediaService mMediaService = create(MediaService.class);

  private MediaApi() {
    super();
  }

  public static MediaApi getInstance() {
    if (sInstance == null) {
      sInstance = new MediaApi();
    }
    return sInstance;
  }

  /**
   * Builds a JSON map of old_path, image_file_name and the encoded image, then posts it to
   * entries/{entryId}/upload_image.json. The reply is wrapped in Response so that callers can read
   * the HTTP status of an empty reply.
   */
  public Single<Response<Void>> uploadImage(String entryId, String imageFilePath) {
    try {
      HashMap<String, String> body = new HashMap<>();
      Uri imageFileUri = Uri.parse(imageFilePath);
      // A plain path is marked as local: "/sdcard/a.png" has no query, so it is sent as
      // "/sdcard/a.png?status=local". A path that already carries a query is sent unchanged.
      body.put("old_path", imageFilePath + (TextUtils.isEmpty(imageFileUri.getQuery()) ? "?status=local" : ""));
      File imageFile = new File(imageFilePath);
      String fileName = imageFile.getName();
      body.put("image_file_name", fileName);
      BitmapFactory.Options options = new BitmapFactory.Options();
      // Decoding with Options fills in outMimeType, which chooses the format the bitmap is
      // re-encoded in below.
      Bitmap imageBmp = BitmapFactory.decodeFile(imageFilePath, options);
      // outMimeType stays null when the file is missing, unreadable or not an image.
      if (options.outMimeType == null) {
        return Single.error(NetworkException.unexpectedError(new IOException("画像ファイルを読み込めませんでした。")));
      }
      Bitmap.CompressFormat compressFormat;
      // JPEG stays JPEG. PNG and any other decoded type, such as image/gif or image/webp, is
      // re-encoded as PNG.
      switch (options.outMimeType) {
        case "image/jpeg":
          compressFormat = Bitmap.CompressFormat.JPEG;
          break;
        case "image/png":
        default:
          compressFormat = Bitmap.CompressFormat.PNG;
          break;
      }
      // ImageUtils turns the bitmap into the string field that is sent. Its IOException lands in
      // the catch below and becomes a NETWORK-kind error.
      body.put("image", ImageUtils.encodedBitmapToString(imageBmp, compressFormat));
      return mMediaService.uploadImage(entryId, body);
    } catch (IOException e) {
      e.printStackTrace();
      return Single.error(NetworkException.networkError(e));
    }
  }

  /**
   * Sends file names only, not paths or contents. The list becomes
   * [{"image_file_name":"a.png"},...], and that array is stored as a JSON string under "sources",
   * giving {"sources":"[{\"image_file_name\":\"a.png\"}]"}. An empty list sends "[]".
   */
  public Single<Entry> addImageSources(String entryId, List<String> imagePathList) {
    JsonObject body = new JsonObject();
    JsonArray sources = new JsonArray();
    for (String imagePath : imagePathList) {
      JsonObject imageFileName = new JsonObject();
      imageFileName.addProperty("image_file_name", new File(imagePath).getName());
      sources.add(imageFileName);
    }
    body.addProperty("sources", sources.toString());
    return mMediaService.addImageSources(entryId, body);
  }

  /**
   * Posts a multipart form to entries/{entryId}/videos.json, made of one file part carrying the
   * MP4 and one text part per metadata field.
   */
  public Single<Response<Void>> uploadVideo(String userId, String entryId, Video video) {
    try {
      MultipartBody.Builder builder = new MultipartBody.Builder()
          .setType(MultipartBody.FORM);

      File videoFile = new File(video.videoPath);
      File imageFile = new File(video.thumbnailPath);
      MediaType mp4Type = MediaType.parse("video/mp4");

      // The request body reads the video from disk when it is written, so the file must still
      // exist when the Single is subscribed and the request runs.
      builder.addFormDataPart("video", videoFile.getName(), RequestBody.create(mp4Type, videoFile));

      HashMap<String, String> body = new HashMap<>();
      body.put("user_id", userId);
      body.put("entry_id", entryId);
      body.put("width", String.valueOf(video.videoWidth));
      body.put("height", String.valueOf(video.videoHeight));
      Uri imageFileUri = Uri.parse(video.thumbnailPath);
      // The thumbnail path and, below, the video path get the same local-marker rule as in
      // uploadImage.
      body.put("old_path", video.thumbnailPath
          + (TextUtils.isEmpty(imageFileUri.getQuery()) ? "?status=local" : "")
      );
      // The thumbnail is always re-encoded as PNG, whatever its source format.
      Bitmap imageBmp = BitmapFactory.decodeFile(video.thumbnailPath);
      body.put("video_capture", ImageUtils.encodedBitmapToString(imageBmp, Bitmap.CompressFormat.PNG));
      body.put("video_capture_file_name", imageFile.getName());
      Uri videoFileUri = Uri.parse(video.videoPath);
      body.put("old_video_path", video.videoPath
          + (TextUtils.isEmpty(videoFileUri.getQuery()) ? "?status=local" : "")
      );
      body.put("video_file_name", videoFile.getName());

      MediaType textType = MediaType.parse("text/plain; charset=utf-8");
      // Each map entry becomes a text part with no file name. HashMap iteration order is
      // unspecified, so the order of the parts in the form is not fixed.
      for (Map.Entry<String, String> entry : body.entrySet()) {
        builder.addFormDataPart(entry.getKey(), null, RequestBody.create(textType, entry.getValue()));
      }

      return mMediaService.uploadVideo(entryId, builder.build());
    } catch (IOException e) {
      e.printStackTrace();
      return Single.error(NetworkException.networkError(e));
    }
  }

  /**
   * Same body shape as addImageSources, but with "video_file_name" keys, posted to
   * add_sources.json.
   */
  public Single<Entry> addVideoSources(String entryId, List<Video> videoList) {
    JsonObject body = new JsonObject();
    JsonArray sources = new JsonArray();
    for (Video video : videoList) {
      JsonObject videoFileName = new JsonObject();
      videoFileName.addProperty("video_file_name", new File(video.videoPath).getName());
      sources.add(videoFileName);
    }
    body.addProperty("sources", sources.toString());
    return mMediaService.addVideoSources(entryId, body);
  }

  /**
   * The JSON endpoints fix their content type in headers. uploadVideo declares none, so the
   * multipart RequestBody supplies its own content type and boundary.
   */
  interface MediaService {
    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @POST("entries/{entryId}/upload_image.json")
    Single<Response<Void>> uploadImage(
        @Path("entryId") String entryId,
        @Body HashMap<String, String> body
    );

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @POST("entries/{entryId}/add_image_sources.json")
    Single<Entry> addImageSources(
        @Path("entryId") String entryId,
        @Body JsonObject body
    );

    @POST("entries/{entryId}/videos.json")
    Single<Response<Void>> uploadVideo(
        @Path("entryId") String entryId,
        @Body RequestBody body
    );

    @Headers({
        "Accept: application/json",
        "Content-type: application/json; charset=utf-8"
    })
    @POST("entries/{entryId}/add_sources.json")
    Single<Entry> addVideoSources(
        @Path("entryId") String entryId,
        @Body JsonObject body
    );
  }
}
