/*
 * Robolectric tests for the settings screen. Each test signs up a fresh user on the stub server,
 * launches signed in, and opens Settings from the Top menu. Settings rows are reached by adapter
 * position in its RecyclerView, scrolled into view first. The tested positions are 1 account, 3
 * email, 5 nickname, 7 introduction, 8 to 11 the four profile URLs, 2 change password, 12 to 14
 * web pages, 15 contact mail and 16 log out. Saves go through the toolbar menu item. Results are
 * checked in the server's user record, the stored preferences, the local article table and the
 * alerts the app shows. Before each menu click the tests wait out the app's tap guard.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.SettingAdapter;
import net.jalnedor.www.gameband.util.GsonProvider;
import net.jalnedor.www.gameband.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings jobs, from the Top screen's settings item after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @Test
    public void editAccountAndProfile() {
        MainActivity main = settings("editor");
        // Row 1 is the account; after the save the user is found under the new login.
        edit(main, 1).setText("gamer2024");
        edit(main, 3).setText("gamer@mail.example");
        edit(main, 5).setText("Ace");
        edit(main, 7).setText("RPG好きです");
        edit(main, 8).setText("https://twitter.example/g");
        edit(main, 9).setText("https://youtube.example/g");
        edit(main, 10).setText("https://lobi.example/g");
        edit(main, 11).setText("https://kamcord.example/g");
        save(main);
        // A successful save returns to Top.
        Host.await(main, TopFragment.class);

        JsonObject user = Host.server().findUser("gamer2024");
        assertEquals("gamer@mail.example", user.get("email").getAsString());
        assertEquals("Ace", user.get("nickname").getAsString());
        // The profile object holds the introduction and the four URLs, keyed in this order.
        assertEquals("{\"introduction\":\"RPG好きです\",\"twitter_url\":\"https://twitter.example/g\","
                + "\"youtube_url\":\"https://youtube.example/g\",\"lobi_url\":\"https://lobi.example/g\","
                + "\"kamcord_url\":\"https://kamcord.example/g\"}", user.get("profile").toString());
        // The stored login id follows the new account.
        assertEquals("gamer2024", PrefUtils.getString(Host.context(), "login_id", null));
    }

    @Test
    public void onlyChangedFieldsAreSent() {
        MainActivity main = settings("changer");
        String login = PrefUtils.getString(Host.context(), "login_id", null);
        // Binding every row without typing anything must send no profile field, so the profile
        // stays an empty object.
        for (int position = 0; position < 17; position++) {
            row(main, position);
        }
        save(main);
        Host.await(main, TopFragment.class);
        assertEquals("{}", Host.server().findUser(login).get("profile").toString());

        // Settings is reopened, and only two fields are changed.
        openSettings(main);
        edit(main, 11).setText("https://kamcord.example/c");
        edit(main, 5).setText("Changed");
        save(main);
        Host.await(main, TopFragment.class);
        JsonObject user = Host.server().findUser(login);
        assertEquals("Changed", user.get("nickname").getAsString());
        // Only the changed URL reaches the profile, not the unchanged fields.
        assertEquals("{\"kamcord_url\":\"https://kamcord.example/c\"}", user.get("profile").toString());
        // The account was not changed, so the stored login id stays the same.
        assertEquals(login, PrefUtils.getString(Host.context(), "login_id", null));
    }

    @Test
    public void accountAndNicknameAreChecked() {
        MainActivity main = settings("checker");
        String login = PrefUtils.getString(Host.context(), "login_id", null);
        // Both "abc12" and "checker_24" are refused with the account message. "checker24" passes,
        // so in the third save the nickname "X" is what is refused.
        edit(main, 1).setText("abc12");
        save(main);
        assertEquals(main.getString(R.string.dlg_err_msg_validate_account), alert(main));
        edit(main, 1).setText("checker_24");
        save(main);
        assertEquals(main.getString(R.string.dlg_err_msg_validate_account), alert(main));
        edit(main, 1).setText("checker24");
        edit(main, 5).setText("X");
        save(main);
        assertEquals(main.getString(R.string.dlg_err_msg_validate_nickname), alert(main));

        // After refusals the screen stays on Settings, the server keeps the old nickname, and no
        // user exists under the new login.
        assertTrue(Host.content(main) instanceof SettingFragment);
        assertEquals("checker", Host.server().findUser(login).get("nickname").getAsString());
        assertNull(Host.server().findUser("checker24"));
    }

    @Test
    public void changePassword() {
        MainActivity main = settings("keeper");
        String login = PrefUtils.getString(Host.context(), "login_id", null);
        View screen = openChangePassword(main);
        fillPasswords(screen, "Passw0rd", "N3wSecret", "N3wSecret");
        Host.tap(main, screen.findViewById(R.id.change_password_btn_change));
        // A successful change goes back to Settings.
        Host.await(main, SettingFragment.class);

        // The new password is stored both locally and on the server.
        assertEquals("N3wSecret", PrefUtils.getString(Host.context(), "user_password", null));
        assertEquals("N3wSecret", Host.server().findUser(login).get("password").getAsString());
        // The next start logs in with the stored password and lands on Top, not on the login page.
        Host.server().endAllSessions();
        assertTrue(Host.content(Host.launch()) instanceof TopFragment);
    }

    @Test
    public void passwordRuleMismatchAndServerRefusal() {
        MainActivity main = settings("guard");
        String login = PrefUtils.getString(Host.context(), "login_id", null);
        View screen = openChangePassword(main);
        View change = screen.findViewById(R.id.change_password_btn_change);
        // With the retype field empty, the change button is disabled.
        fillPasswords(screen, "Passw0rd", "N3wSecret", "");
        assertFalse(change.isEnabled());

        // A new password that fails the app's rule gets the validation message.
        fillPasswords(screen, "Passw0rd", "newsecret1", "newsecret1");
        Host.tap(main, change);
        assertEquals(main.getString(R.string.dlg_err_msg_validate_password), alert(main));
        // Values differing only in letter case pass the rule but fail the match check.
        fillPasswords(screen, "Passw0rd", "N3wSecret", "N3wSecreT");
        Host.tap(main, change);
        assertEquals(main.getString(R.string.dlg_err_msg_mismatch_password), alert(main));
        // A wrong current password is refused by the server; its message is shown and nothing is stored.
        fillPasswords(screen, "Wr0ngPass", "N3wSecret", "N3wSecret");
        Host.tap(main, change);
        // The server's refusal text is shown as it came.
        assertEquals("The current password is wrong.", alert(main));

        // After these failures the password screen stays open and neither copy of the password
        // changes.
        assertTrue(Host.content(main) instanceof ChangePasswordFragment);
        assertEquals("Passw0rd", PrefUtils.getString(Host.context(), "user_password", null));
        assertEquals("Passw0rd", Host.server().findUser(login).get("password").getAsString());
    }

    @Test
    public void webPagesAndContactMail() {
        MainActivity main = settings("reader");
        String userId = PrefUtils.getString(Host.context(), "user_id", null);
        // Each entry holds a row position, the expected toolbar title and the expected URL. The
        // profile page's URL carries the stored user id.
        String[][] pages = {
                {"12", "プロフィール", "https://service.example?user_id=" + userId},
                {"13", main.getString(R.string.title_agreement), "http://api.service.example/etc/terms"},
                {"14", main.getString(R.string.title_privacy_policy), "http://api.service.example/etc/privacy_policy"}};
        for (String[] page : pages) {
            Host.tap(main, row(main, Integer.parseInt(page[0])));
            Host.await(main, WebViewFragment.class);
            WebView webView = Host.content(main).getView().findViewById(R.id.web_view_webview);
            // Robolectric's WebView shadow records the URL that was asked for.
            assertEquals(page[2], shadowOf(webView).getLastLoadedUrl());
            assertEquals(page[1], ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle());
            // Waits out the tap guard before going back to Settings.
            idle(main);
            main.onBackPressed();
            Host.await(main, SettingFragment.class);
        }

        // Row 15 starts a send intent addressed to the support mail, with the inquiry subject.
        Host.tap(main, row(main, 15));
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@service.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(main.getString(R.string.mail_subject_inquiry), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logOut() {
        MainActivity main = settings("leaver");
        String login = PrefUtils.getString(Host.context(), "login_id", null);
        // A cached entry in the local table lets the test show that log-out empties it.
        Entry cached = GsonProvider.get().fromJson("{\"id\":\"9\",\"user\":{\"id\":\"1\"},\"game\":{\"id\":\"1\"},"
                + "\"event\":{\"id\":\"1\"}}", Entry.class);
        ArticleDao.insert(Host.context(), cached);
        // Row 16 logs out and lands on the tutorial.
        Host.tap(main, row(main, 16));
        Host.await(main, TutorialFragment.class);

        View page = Host.content(main).getView();
        // After log-out the tutorial has one page, and ticking the agreement enables login.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.tutorial_pager_content)).getAdapter().getCount());
        ((CheckBox) page.findViewById(R.id.tutorial_chk_agreement)).setChecked(true);
        assertTrue(page.findViewById(R.id.tutorial_btn_login).isEnabled());
        // Each of these keys is cleared, while login_id is kept, as the next check shows.
        for (String key : new String[]{"user_id", "nick_name", "user_password", "game_id", "game_title"}) {
            assertNull(key, PrefUtils.getString(Host.context(), key, null));
        }
        assertEquals(login, PrefUtils.getString(Host.context(), "login_id", null));
        assertEquals(0, ArticleDao.getCount(Host.context()));
        // The server session has ended, so a user request fails with 401.
        try {
            UserApi.getInstance().user().toBlocking().value();
            fail("the session is still open");
        } catch (NetworkException e) {
            assertEquals(401, e.getCode());
        }
    }

    @Test
    public void logOutNeedsAStoredPassword() {
        MainActivity main = settings("forgetful");
        // With no stored password, log-out is refused with a message and the user stays signed in.
        PrefUtils.remove(Host.context(), "user_password");
        Host.tap(main, row(main, 16));
        assertEquals(main.getString(R.string.dlg_msg_required_password_registration), alert(main));
        assertTrue(Host.content(main) instanceof SettingFragment);
        assertNotNull(PrefUtils.getString(Host.context(), "user_id", null));
    }

    @Test
    public void theSaveAndTheLogOutHoldWhenTheScreenTurnsBeforeTheAnswer() {
        MainActivity main = settings("hasty");
        // The test watches this list for any failure while the activity is recreated.
        List<Throwable> crashes = Host.crashes();
        edit(main, 1).setText("hasty2024");
        // Holding the save request makes its answer arrive only after the activity has been
        // recreated.
        Host.server().hold("PUT /v101/users.json");
        save(main);
        main = Host.recreate(main);
        Host.server().release();
        // Stops at the first crash or when the new login is stored. The assertion below then
        // requires that no crash occurred.
        Host.runUntil("the saved account", () -> !crashes.isEmpty()
                || "hasty2024".equals(PrefUtils.getString(Host.context(), "login_id", null)));
        assertEquals("[]", crashes.toString());

        // The same check is repeated for the log-out request.
        Host.server().hold("DELETE /v101/users/sign_out.json");
        Host.tap(main, row(main, 16));
        main = Host.recreate(main);
        Host.server().release();
        Host.runUntil("the log-out", () -> !crashes.isEmpty()
                || PrefUtils.getString(Host.context(), "user_password", null) == null);
        assertEquals("[]", crashes.toString());
        // The log-out still completed after the recreation.
        assertNull(PrefUtils.getString(Host.context(), "user_id", null));
    }

    /** Signs a new user in at the start, as a returning user, and opens Settings from Top. */
    private static MainActivity settings(String nickname) {
        MainActivity main = Host.launchSignedIn(Host.server().signUp(nickname, "Passw0rd"), "Passw0rd", "1");
        // Waits for Top to show before opening Settings from its menu.
        Host.await(main, TopFragment.class);
        openSettings(main);
        return main;
    }

    private static void openSettings(MainActivity main) {
        // A menu click inside the tap guard could be dropped, so the guard is waited out first.
        idle(main);
        shadowOf(main).clickMenuItem(R.id.action_top_settings);
        Host.await(main, SettingFragment.class);
        RecyclerView list = Host.content(main).getView().findViewById(R.id.setting_recycler);
        SettingAdapter adapter = (SettingAdapter) list.getAdapter();
        // Waits until the adapter holds the user and row 1 shows the account, so that tests type
        // into rows that already show the loaded data.
        Host.runUntil("the user's data", () -> adapter.getUser() != null
                && adapter.getUser().getAccount().equals(edit(main, 1).getText().toString()));
    }

    private static View openChangePassword(MainActivity main) {
        Host.tap(main, row(main, 2));
        Host.await(main, ChangePasswordFragment.class);
        return Host.content(main).getView();
    }

    private static void fillPasswords(View screen, String current, String password, String again) {
        ((EditText) screen.findViewById(R.id.change_password_edit_configured_password)).setText(current);
        ((EditText) screen.findViewById(R.id.change_password_edit_new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.change_password_edit_retype_password)).setText(again);
    }

    private static View row(MainActivity main, int position) {
        RecyclerView list = Host.content(main).getView().findViewById(R.id.setting_recycler);
        // Scrolling binds the row. The holder appears only after a later layout pass, hence the
        // wait.
        list.scrollToPosition(position);
        Host.runUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static EditText edit(MainActivity main, int position) {
        View row = row(main, position);
        // A row has one of three input ids, and the first one found is returned. A row with none
        // fails the test.
        for (int id : new int[]{R.id.setting_edit_input, R.id.setting_edit_input_introduction, R.id.setting_edit_input_url}) {
            if (row.findViewById(id) != null) {
                return row.findViewById(id);
            }
        }
        throw new AssertionError("no input at row " + position);
    }

    private static void save(MainActivity main) {
        idle(main);
        shadowOf(main).clickMenuItem(R.id.action_setting_save);
    }

    /** Waits out the app's 800 ms guard against repeated taps. */
    private static void idle(MainActivity main) {
        Host.runUntil("the tap guard", () -> !main.isClickEventLimit());
    }

    /** The message of the alert the app shows, which is then closed. */
    private static String alert(MainActivity main) {
        Host.runUntil("an alert", () -> main.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_alert");
        // The alert is closed so that the next alert can be awaited by the same tag.
        dialog.dismiss();
        Host.runUntil("the alert to close", () -> main.getSupportFragmentManager().findFragmentByTag("dialog_alert") == null);
        // The message is read from the fragment's arguments, which remain readable after the
        // dismiss.
        return dialog.getArguments().getString("message");
    }
}
