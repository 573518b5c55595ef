/*
 * Robolectric tests of which screen MainActivity opens after SplashActivity, driven through Host
 * and its server. Two tests launch from fresh preferences and from signed-in preferences, then
 * compare the class name of the content fragment. The third test recreates both activities
 * mid-start. It checks that the replaced splash starts MainActivity just once and that the
 * replaced main activity gets no game list.
 */
package net.jalnedor.www.gameband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start job: the first screen that MainActivity shows after the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshPreferencesShowTheTutorial() {
        assertEquals("TutorialFragment", Host.content(Host.launch()).getClass().getSimpleName());
    }

    @Test
    public void storedUserPasswordAndGameShowTop() {
        // Registers an account on the server and keeps the returned login, which launchSignedIn
        // stores together with the password and "1".
        String login = Host.server().signUp("starter", "Passw0rd");

        assertEquals("TopFragment",
                Host.content(Host.launchSignedIn(login, "Passw0rd", "1")).getClass().getSimpleName());
    }

    @Test
    public void aTurnWhileStartingLeavesTheOldInstancesAlone() {
        Host.server();
        // setup drives the splash through create, start and resume, and recreate then replaces it
        // while it is still starting.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.recreate();
        Host.runUntil("the splash to finish", splash.get()::isFinishing);
        // Keeps the looper running after the finish, so a second, delayed start would show up
        // below.
        Host.runFor(2500);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // The first getNextStartedActivity consumed the only start; this second one must find
        // nothing left.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());

        // Holds the games request so it is still open when the activity is recreated.
        Host.server().hold("GET /v101/games.json");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity turned = main.get();
        main.recreate();
        Host.server().release();
        Host.runUntil("the first screen", () -> Host.content(main.get()) != null);
        Host.runFor(1000);
        // The instance that was replaced must not receive the list that arrives after release.
        assertNull(turned.getGameList());
    }
}
