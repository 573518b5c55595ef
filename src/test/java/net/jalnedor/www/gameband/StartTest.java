package net.jalnedor.www.gameband;

import static org.junit.Assert.assertEquals;

import net.jalnedor.www.gameband.server.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start job: the first screen that MainActivity shows after the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshPreferencesShowTheTutorial() {
        assertEquals("TutorialFragment", Host.content(Host.launch()).getClass().getSimpleName());
    }

    @Test
    public void storedUserPasswordAndGameShowTop() {
        String login = Host.server().signUp("starter", "Passw0rd");

        assertEquals("TopFragment",
                Host.content(Host.launchSignedIn(login, "Passw0rd", "1")).getClass().getSimpleName());
    }
}
