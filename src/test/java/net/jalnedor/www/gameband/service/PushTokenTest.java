/*
 * Checks where the endpoint ARN ends up when a new push token arrives, first with nobody signed in
 * and then with a signed-in user. The order matters. The first token arrives before login, so its
 * ARN is only stored in the "endpoint_arn" preference. Logging in through the tutorial and login
 * screens must then hand that stored ARN to the server. A second token, arriving while signed in,
 * must reach the server at once. The refresh helper treats a token as handled only when the stored
 * ARN changes, so each token has to yield a new ARN.
 */
package net.jalnedor.www.gameband.service;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push-token job: a new token becomes an SNS endpoint, kept and sent for the signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void tokenBecomesEndpointSentNowOrAtLogin() {
        // Starts with no server session, which the assertNull below relies on to show that the
        // first ARN was only stored on the device.
        Host.server().endAllSessions();
        String login = Host.server().signUp("pusher", "Passw0rd");
        String userId = Host.server().findUser(login).get("id").getAsString();
        PrefUtils.putBoolean(Host.context(), "read_tutorial", true);
        MainActivity main = Host.launch();

        // No user signed in: the endpoint is only kept.
        String first = refresh("token-A");
        // The expected prefix is the app ARN from R.string.aws_arn with ":app/" turned into
        // ":endpoint/", plus a slash, so an app ARN ending ":app/X" gives endpoint ARNs that begin
        // with ":endpoint/X/". The actual ARN is passed as the failure message.
        assertTrue(first, first.startsWith(Host.context().getString(R.string.aws_arn).replace(":app/", ":endpoint/") + "/"));
        assertNull(Host.server().getPushEndpoint(userId));

        // Logging in sends the kept endpoint.
        View page = ((ViewPager) main.findViewById(R.id.tutorial_pager_content)).getChildAt(0);
        ((CheckBox) page.findViewById(R.id.tutorial_chk_agreement)).setChecked(true);
        // The agreement box must be ticked before this tap. The login screen appears later, so the
        // next line waits for its button.
        page.findViewById(R.id.tutorial_btn_login).performClick();
        Host.runUntil("the login screen", () -> main.findViewById(R.id.login_btn_login) != null);
        ((EditText) main.findViewById(R.id.login_edit_id)).setText(login);
        ((EditText) main.findViewById(R.id.login_edit_password)).setText("Passw0rd");
        Host.tap(main, main.findViewById(R.id.login_btn_login));
        // The server must end up holding exactly the ARN the first refresh stored, not one made at
        // login.
        Host.runUntil("the endpoint sent at login", () -> first.equals(Host.server().getPushEndpoint(userId)));

        // Signed in: a new token's endpoint is sent at once.
        String second = refresh("token-B");
        // refresh already waited for the stored value to change, so this also confirms that the
        // returned value is the new ARN.
        assertNotEquals(first, second);
        Host.runUntil("the new endpoint sent", () -> second.equals(Host.server().getPushEndpoint(userId)));
    }

    /** Delivers a new token as the system does and returns the endpoint ARN the app kept. */
    private static String refresh(String token) {
        // Snapshot of the stored ARN, or null when none is stored yet, so that the wait below can
        // tell a fresh ARN from the old one.
        String before = PrefUtils.getString(Host.context(), "endpoint_arn", null);
        FirebaseInstanceId.setToken(token);
        // Starts the service with the instance-ID event intent, using flags 0 and start id 1, as
        // the system would after a token change.
        Robolectric.buildService(GCMTokenRefreshService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        // The service finishes its work later, so this polls until the preference holds a non-null
        // ARN that differs from the snapshot.
        Host.runUntil("the endpoint of " + token, () -> {
            String arn = PrefUtils.getString(Host.context(), "endpoint_arn", null);
            return arn != null && !arn.equals(before);
        });
        return PrefUtils.getString(Host.context(), "endpoint_arn", null);
    }
}
