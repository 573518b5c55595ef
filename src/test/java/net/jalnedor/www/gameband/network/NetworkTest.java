/*
 * Tests of the API client against the Host server and against bare local sockets. failure() blocks
 * on a Single and returns the NetworkException it throws, and each test checks that exception's
 * kind, code or message. probe() builds a Retrofit client with the same Gson converter and
 * RxErrorHandlingCallAdapterFactory, aimed at any local port with a 300 ms read timeout.
 */
package net.jalnedor.www.gameband.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.util.GsonProvider;

import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import rx.Single;

/** The API client: the session cookie, and how every failure reaches a caller. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

  /**
   * Declares calls the app's APIs lack; notAList expects a list of games from users.json, so the
   * reply's shape does not match and the call fails as UNEXPECTED.
   */
  interface Probe {
    @GET("games.json")
    Single<List<Game>> games();

    @GET("users.json")
    Single<List<Game>> notAList();
  }

  @Test
  public void signUpKeepsTheSessionForLaterCalls() {
    // Ends every server session, so the nickname read below can only come from the session of this
    // sign-up.
    Host.server().endAllSessions();
    UserApi.getInstance().signUp("cookie", "Passw0rd", "Passw0rd").toBlocking().value();

    assertEquals("cookie", UserApi.getInstance().user().toBlocking().value().getNickname());
  }

  @Test
  public void httpErrorCarriesItsCodeAndTheServerMessage() {
    Host.server().endAllSessions();

    // Without a session, user() gets a 401, and the server's message becomes the exception
    // message.
    NetworkException e = failure(UserApi.getInstance().user());
    assertEquals(NetworkException.Kind.HTTP, e.getKind());
    assertEquals(401, e.getCode());
    assertEquals("You need to sign in.", e.getMessage());
  }

  @Test
  public void refusedTimedOutAndMalformedCallsHaveTheirKinds() throws Exception {
    int closedPort;
    // Binding port 0 picks a free port, and closing the socket leaves nothing listening there, so
    // the connection is refused and the kind is NETWORK.
    try (ServerSocket socket = new ServerSocket(0)) {
      closedPort = socket.getLocalPort();
    }
    assertEquals(NetworkException.Kind.NETWORK, failure(probe(closedPort).games()).getKind());

    // This socket listens but never replies, so the 300 ms read timeout fires and the kind is
    // TIMEOUT.
    try (ServerSocket silent = new ServerSocket(0)) {
      assertEquals(NetworkException.Kind.TIMEOUT,
          failure(probe(silent.getLocalPort()).games()).getKind());
    }

    Host.server().endAllSessions();
    UserApi.getInstance().signUp("shape", "Passw0rd", "Passw0rd").toBlocking().value();
    // Built like the app's client, but with the Probe signatures, against a server that has just
    // been signed into.
    Probe stub = new Retrofit.Builder().baseUrl(Host.server().getBaseUrl())
        .client(net.jalnedor.www.gameband.util.OkHttpClientProvider.get())
        .addConverterFactory(GsonConverterFactory.create(GsonProvider.get()))
        .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
        .build().create(Probe.class);
    assertEquals(NetworkException.Kind.UNEXPECTED, failure(stub.notAList()).getKind());
  }

  @Test
  public void anImageThatCannotBeReadFailsItsUpload() {
    // A path with no readable file fails the upload with this message.
    NetworkException e = failure(MediaApi.getInstance().uploadImage("1", "/sdcard/DCIM/deleted.jpg"));
    assertEquals("画像ファイルを読み込めませんでした。", e.getMessage());
  }

  private static Probe probe(int port) {
    return new Retrofit.Builder().baseUrl("http://localhost:" + port + "/")
        .client(new OkHttpClient.Builder().readTimeout(300, TimeUnit.MILLISECONDS).build())
        .addConverterFactory(GsonConverterFactory.create(GsonProvider.get()))
        .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
        .build().create(Probe.class);
  }

  private static NetworkException failure(Single<?> call) {
    try {
      call.toBlocking().value();
    } catch (NetworkException e) {
      return e;
    }
    // Reached only when the call returned a value; fail throws, so the return below is never used.
    fail("the call succeeded");
    return null;
  }
}
