package net.jalnedor.www.gameband;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.util.PrefUtils;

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
        JsonObject user = Host.server().findUser(login);
        PrefUtils.putBoolean(Host.context(), "read_tutorial", true);
        PrefUtils.putString(Host.context(), "user_id", user.get("id").getAsString());
        PrefUtils.putString(Host.context(), "login_id", login);
        PrefUtils.putString(Host.context(), "user_password", "Passw0rd");
        PrefUtils.putString(Host.context(), "game_id", "1");

        assertEquals("TopFragment", Host.content(Host.launch()).getClass().getSimpleName());
    }
}
