/*
 * Provides one unchecked exception type for failed API calls, tagged with a Kind that separates
 * HTTP errors, timeouts, I/O failures and everything else. Package-level factory methods build
 * each kind. Only httpError carries a URL, a status code and a message from the server. The other
 * factories leave url empty and code 0, and keep the original throwable as the cause.
 */
package net.jalnedor.www.gameband.network;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class NetworkException extends RuntimeException {
  private static final long serialVersionUID = 602442583294140870L;

  @NonNull
  private final String url;
  private final int code;
  private final Kind kind;

  static NetworkException httpError(String url, Response response) {
    // The error message is parsed from the error body if it is JSON; otherwise the generic
    // message is used.
    String body = "";
    try {
      // Reading the error body consumes it. If reading fails, body stays empty, the JSON parse
      // fails, and the fixed fallback message is used.
      body = response.errorBody().string();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new NetworkException(
        httpErrorMessage(body),
        url,
        response.code(),
        Kind.HTTP,
        null
    );
  }

  static NetworkException timeoutError(SocketTimeoutException e) {
    return new NetworkException("", "", 0,Kind.TIMEOUT, e);
  }

  static NetworkException networkError(IOException e) {
    return new NetworkException("", "", 0, Kind.NETWORK, e);
  }

  static NetworkException unexpectedError(Throwable e) {
    // Unlike the timeout and network kinds, the message is taken from the cause, so it may be
    // null.
    return new NetworkException(e.getMessage(), "", 0, Kind.UNEXPECTED, e);
  }

  /**
   * Takes "error" first, then the first entry of "error_messages". For example,
   * {"error_messages":["Name taken","Too short"]} gives "Name taken". An empty array, a body with
   * neither key, or invalid JSON gives the fixed fallback message.
   */
  private static String httpErrorMessage(String body) {
    String errMsg;
    try {
      JSONObject bodyJson = new JSONObject(body);
      if (!bodyJson.isNull("error")) {
        errMsg = bodyJson.getString("error");
      } else if (!bodyJson.isNull("error_messages")) {
        JSONArray errMsgJsonArray = bodyJson.getJSONArray("error_messages");
        if (errMsgJsonArray.length() > 0) {
          errMsg = errMsgJsonArray.getString(0);
        } else {
          errMsg = "通信に失敗しました";
        }
      } else {
        errMsg = "通信に失敗しました";
      }
    } catch (JSONException e) {
      e.printStackTrace();
      errMsg = "通信に失敗しました";
    }

    return errMsg;
  }

  private NetworkException(
      String message,
      @NonNull String url,
      int code,
      Kind kind,
      Throwable exception) {
    super(message, exception);
    this.url = url;
    this.code = code;
    this.kind = kind;
  }

  @NonNull
  public String getUrl() {
    return url;
  }

  public Kind getKind() {
    return kind;
  }

  public int getCode() {
    return code;
  }

  @Override
  public String toString() {
    // Reports url, code and kind only; the message is left out.
    return "RetrofitException{" +
        "url='" + url + '\'' +
        ", code=" + code +
        ", kind=" + kind +
        '}';
  }

  public enum Kind {
    HTTP,
    TIMEOUT,
    NETWORK,
    UNEXPECTED
  }
}
