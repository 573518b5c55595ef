// The host's part for tests and the start: Robolectric stands in for Android, so this starts the
// server and SNS stand-ins once, points the app's API setting and the AWS SDK's regions override at
// them, runs the main looper while the app's calls finish, hands on the activities the app starts,
// launches, taps and waits as the tests' user does, turns an activity as a rotation does, keeps what
// the app throws, and saves a window as a PNG.
package net.jalnedor.www.gameband.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.activity.SplashActivity;
import net.jalnedor.www.gameband.util.PrefUtils;

public final class Host {
  private static final Thread.UncaughtExceptionHandler ANDROID_CRASH_HANDLER =
      (thread, e) -> e.printStackTrace();
  private static StubServer server;

  private Host() {}

  /**
   * The server stand-in, started on first use; the app's base URL setting points at it. The SNS
   * stand-in starts with it: the AWS SDK reads its regions once, from the file its system property
   * names, so ap-northeast-1's sns endpoint is mapped to the stand-in before any region lookup, and
   * the host trusts the stand-in's certificate as a device would trust an installed one. Those
   * two settings are the JVM's, not a Robolectric sandbox's, so the SNS stand-in starts once.
   */
  public static synchronized StubServer server() {
    if (server == null) {
      try {
        server = new StubServer();
        System.setProperty("gameband.api.base_url", server.start());
        if (System.getProperty("com.amazonaws.regions.RegionUtils.fileOverride") != null) {
          return server;
        }
        SnsStubServer sns = new SnsStubServer();
        String regions = "<XmlFile><Regions><Region><Name>ap-northeast-1</Name><Endpoint>"
            + "<ServiceName>sns</ServiceName><Hostname>" + sns.start() + "</Hostname>"
            + "<Http>false</Http><Https>true</Https></Endpoint></Region></Regions></XmlFile>";
        File file = File.createTempFile("regions", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), regions.getBytes(StandardCharsets.UTF_8));
        System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", file.getPath());
        HttpsURLConnection.setDefaultSSLSocketFactory(sns.trustingContext().getSocketFactory());
      } catch (IOException | GeneralSecurityException | InterruptedException e) {
        throw new IllegalStateException(e);
      }
    }
    return server;
  }

  /** Runs the main looper (and its clock) until the condition holds; fails after 20 s. */
  public static void runUntil(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Runs the main looper for this much real time, as a user who waits and does nothing. */
  public static void runFor(long millis) {
    long end = System.currentTimeMillis() + millis;
    runUntil("a while", () -> System.currentTimeMillis() > end);
  }

  /** From now on, what the app throws on the main thread is kept in the returned list. */
  public static List<Throwable> crashes() {
    List<Throwable> crashes = new ArrayList<>();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    return crashes;
  }

  /**
   * Recreates the activity as a rotation does (its state saved, the instance destroyed, a new
   * one restored from the state) and returns the new instance.
   */
  public static <T extends Activity> T recreate(T activity) {
    ActivityController<T> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
    return controller.recreate().get();
  }

  /**
   * Launches the app as its launcher would: SplashActivity, then the MainActivity it starts, run
   * until MainActivity shows its first screen.
   */
  public static MainActivity launch() {
    server();
    // Each MainActivity wraps the default crash handler in its own; this stands for Android's, so
    // launches in earlier tests leave no chain of handlers behind.
    Thread.setDefaultUncaughtExceptionHandler(ANDROID_CRASH_HANDLER);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    runUntil("the splash to finish", splash::isFinishing);
    MainActivity main = startNext(splash);
    runUntil("the first screen", () -> content(main) != null);
    return main;
  }

  /**
   * Launches the app as a returning user: stores what an earlier sign-in on the stand-in leaves
   * behind (the tutorial read, the user's id, login and password, the chosen game), then launches.
   */
  public static MainActivity launchSignedIn(String login, String password, String gameId) {
    PrefUtils.putBoolean(context(), PrefConstant.SP_KEY_READ_TUTORIAL, true);
    PrefUtils.putString(context(), PrefConstant.SP_KEY_USER_ID, server().findUser(login).get("id").getAsString());
    PrefUtils.putString(context(), PrefConstant.SP_KEY_LOGIN_ID, login);
    PrefUtils.putString(context(), PrefConstant.SP_KEY_USER_PASSWORD, password);
    PrefUtils.putString(context(), PrefConstant.SP_KEY_GAME_ID, gameId);
    return launch();
  }

  /** Taps the view once MainActivity's 800 ms guard against repeated taps has passed. */
  public static boolean tap(MainActivity main, View view) {
    runUntil("the tap guard", () -> !main.isClickEventLimit());
    return view.performClick();
  }

  /** Waits until MainActivity shows a screen of the given type and returns it. */
  public static <T extends Fragment> T await(MainActivity main, Class<T> type) {
    runUntil(type.getSimpleName(), () -> type.isInstance(content(main)));
    return type.cast(content(main));
  }

  /** Whether the view, or a view under it, is a TextView showing exactly this text. */
  public static boolean shows(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return true;
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      if (shows(((ViewGroup) view).getChildAt(i), text)) {
        return true;
      }
    }
    return false;
  }

  /** Starts the activity the given one asked for, as the system would. */
  @SuppressWarnings("unchecked")
  public static <T extends Activity> T startNext(Activity from) {
    Intent next = shadowOf(from).getNextStartedActivity();
    if (next == null) {
      throw new AssertionError("no activity started by " + from);
    }
    try {
      Class<T> type = (Class<T>) Class.forName(next.getComponent().getClassName());
      return Robolectric.buildActivity(type, next).setup().get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  /** The fragment that MainActivity shows in its content frame, or null. */
  public static Fragment content(AppCompatActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.main_frame_content);
  }

  /**
   * Draws the view into target/<name>.png. Robolectric's drawing clock does not run view
   * animations to their end, so the views of screens that animated out are dropped first.
   */
  public static File savePng(View view, String name) {
    clearDisappearing(view);
    view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File file = new File("target", name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      throw new AssertionError(e);
    }
    return file;
  }

  private static void clearDisappearing(View view) {
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      group.clearDisappearingChildren();
      for (int i = 0; i < group.getChildCount(); i++) {
        clearDisappearing(group.getChildAt(i));
      }
    }
  }

  public static android.content.Context context() {
    return RuntimeEnvironment.getApplication();
  }
}
