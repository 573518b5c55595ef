/*
 * Robolectric tests that drive the app's start-up and onboarding screens through real activities
 * and fragments, with a test server reached through Host. Each test first writes server state
 * (accounts, posts, an update requirement, ended sessions) and stored preferences, then launches
 * an activity, taps views and checks which fragment shows, what dialogs say and what gets written
 * back to preferences or the server. Preferences, the server and ShadowDialog's latest dialog are
 * shared state, so the order matters: helpers such as storeUser and lastPage must run before
 * Host.launch() reads the preferences. The shared tap and dialogMessage helpers idle the main
 * looper, which is what lets queued clicks, fragment transactions and network callbacks finish
 * before the next assertion.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Collections;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.activity.SplashActivity;
import net.jalnedor.www.gameband.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Start-up and onboarding: version check, routing, tutorial, sign-up, log-in, re-login, games. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The positive button must start an ACTION_VIEW intent for the server's store URL; a second
     * splash dismissed with the negative button must finish and go on to the tutorial.
     */
    @Test
    public void updateDialogShowsTheServersMessageCheckOpensTheStoreCloseGoesOn() {
        Host.server().setNewerVersionRequired(true, "バージョン 2.0 に更新してください", "market://details?id=gb");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            assertEquals("バージョン 2.0 に更新してください", updateDialogMessage());
            tapUpdateDialog(DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=gb", store.getDataString());

            // Clears the first splash's dialog so updateDialogMessage waits for the second
            // splash's dialog instead of returning the old one at once.
            ShadowDialog.reset();
            SplashActivity closed = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The message is not checked again; the call only waits until the dialog exists, since
            // tapping earlier would find no dialog.
            updateDialogMessage();
            tapUpdateDialog(DialogInterface.BUTTON_NEGATIVE);
            // The splash has to finish before Host.startNext can take the activity it started.
            Host.runUntil("the splash to finish", closed::isFinishing);
            MainActivity main = Host.startNext(closed);
            Host.await(main, TutorialFragment.class);
        } finally {
            // Runs even when an assertion fails, so the update requirement does not stay set on
            // the server after this test.
            Host.server().setNewerVersionRequired(false, null, null);
        }
    }

    @Test
    public void failedAutoLoginLandsOnTheTutorialsLastPage() {
        // The stored password differs from the one the account was created with, so the automatic
        // log-in on launch is rejected.
        MainActivity main = Host.launchSignedIn(Host.server().signUp("stale", "Passw0rd"), "Changed0", "2");
        assertTrue(Host.content(main) instanceof TutorialFragment);
        // A pager with one page means the app opened the tutorial at its last page, where the
        // log-in and sign-up buttons are.
        assertEquals(1, ((ViewPager) view(main, R.id.tutorial_pager_content)).getAdapter().getCount());
    }

    @Test
    public void launchDeletesStoredArticlesAndAnOldInstallLosesItsPreferences() {
        String login = Host.server().signUp("keeper", "Passw0rd");
        // Signs in through the API so that post() below can create an article as this user.
        UserApi.getInstance().login(login, "Passw0rd").toBlocking().value();
        // Must come before post(), which reads user_id from preferences.
        storeUser(login, "Passw0rd");
        ArticleDao.insert(Host.context(), post("1", "古い記事"));
        // Set before the splash is built, because the assertions below rely on the launch seeing
        // this version code.
        shadowOf(Host.context().getPackageManager())
                .getInternalMutablePackageInfo(Host.context().getPackageName()).versionCode = 7;

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The launch has removed the stored article and the stored user and tutorial flags.
        assertEquals(0, ArticleDao.getCount(Host.context()));
        assertNull(PrefUtils.getString(Host.context(), "user_id", null));
        assertFalse(PrefUtils.getBoolean(Host.context(), "read_tutorial", false));
        // Lets the splash finish its routing before the test ends.
        Host.runUntil("the splash to finish", splash::isFinishing);
    }

    @Test
    public void tutorialPagesAgreementAndTerms() {
        MainActivity main = Host.launch();
        ViewPager pager = view(main, R.id.tutorial_pager_content);
        RadioGroup indicator = view(main, R.id.tutorial_view_indicator);
        View previous = view(main, R.id.tutorial_btn_previous);
        View next = view(main, R.id.tutorial_btn_next);
        // Four pages with one indicator button each; on page 0 the previous button is hidden.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, indicator.getChildCount());
        assertEquals(View.INVISIBLE, previous.getVisibility());

        // Trace: next goes 0 to 1, two more nexts reach page 3, where next is hidden; previous
        // goes back to 2 and the last next returns to page 3, which holds the agreement views.
        tap(next);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(indicator.getChildAt(1).getId(), indicator.getCheckedRadioButtonId());
        assertEquals(View.VISIBLE, previous.getVisibility());
        tap(next);
        tap(next);
        assertEquals(View.INVISIBLE, next.getVisibility());
        tap(previous);
        assertEquals(2, pager.getCurrentItem());
        tap(next);

        CheckBox agree = view(main, R.id.tutorial_chk_agreement);
        View register = view(main, R.id.tutorial_btn_first_one);
        View login = view(main, R.id.tutorial_btn_login);
        // Both buttons stay disabled until the agreement box is checked and are disabled again
        // when it is unchecked.
        assertFalse(register.isEnabled() || login.isEnabled());
        agree.setChecked(true);
        assertTrue(register.isEnabled() && login.isEnabled());
        agree.setChecked(false);
        assertFalse(register.isEnabled() || login.isEnabled());

        // The agreement text opens the terms in a WebViewFragment titled with the terms heading.
        tap(view(main, R.id.tutorial_txt_agreement));
        Host.await(main, WebViewFragment.class);
        assertEquals("利用規約", main.getSupportActionBar().getTitle());
        WebView web = view(main, R.id.web_view_webview);
        assertEquals("http://api.terms-host.example/etc/terms", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void signUpThenGameSelection() {
        MainActivity main = lastPage();
        tap(view(main, R.id.tutorial_btn_first_one));
        // Sign-up must end on game selection with the server's record holding the entered nickname
        // and password.
        Host.await(main, RegisterUserFragment.class);
        ((EditText) view(main, R.id.register_user_edit_nickname)).setText("はるか");
        ((EditText) view(main, R.id.register_user_edit_password)).setText("Sora_2024");
        ((EditText) view(main, R.id.register_user_edit_retype_password)).setText("Sora_2024");
        tap(view(main, R.id.register_user_btn_next));

        Host.await(main, SelectGameFragment.class);
        // The login id is read back from preferences because the app stores the id the server
        // assigned.
        JsonObject user = Host.server().findUser(PrefUtils.getString(main, "login_id", null));
        assertEquals("はるか", user.get("nickname").getAsString());
        assertEquals("Sora_2024", user.get("password").getAsString());
        assertEquals(user.get("id").getAsString(), PrefUtils.getString(main, "user_id", null));
    }

    @Test
    public void signUpCountersAndChecks() {
        MainActivity main = lastPage();
        tap(view(main, R.id.tutorial_btn_first_one));
        Host.await(main, RegisterUserFragment.class);
        EditText nickname = view(main, R.id.register_user_edit_nickname);
        EditText password = view(main, R.id.register_user_edit_password);
        EditText retype = view(main, R.id.register_user_edit_retype_password);
        TextView nicknameCount = view(main, R.id.register_user_txt_nickname_limit);
        TextView passwordCount = view(main, R.id.register_user_txt_password_limit);
        View next = view(main, R.id.register_user_btn_next);
        // Colours the counters use: red while a field is under its minimum length, gray once it
        // reaches it.
        int red = ContextCompat.getColor(main, R.color.red_mango_spice);
        int gray = ContextCompat.getColor(main, R.color.gray_75);

        // Trace: one nickname character and seven password characters show counts 1 and 7 in red,
        // and next stays disabled.
        nickname.setText("ゆ");
        password.setText("abc1234");
        retype.setText("abc1234");
        assertEquals("1", nicknameCount.getText().toString());
        assertEquals(red, nicknameCount.getCurrentTextColor());
        assertEquals("7", passwordCount.getText().toString());
        assertEquals(red, passwordCount.getCurrentTextColor());
        assertFalse(next.isEnabled());

        // Two and eight characters turn both counters gray and enable next, yet abcd1234 is still
        // rejected with the password-rule message.
        nickname.setText("ゆき");
        password.setText("abcd1234");
        assertEquals(gray, nicknameCount.getCurrentTextColor());
        assertEquals(gray, passwordCount.getCurrentTextColor());
        assertTrue(next.isEnabled());
        tap(next);
        // dialogMessage also presses OK, so the dialog is gone before the next tap.
        assertEquals(main.getString(R.string.dlg_err_msg_validate_password), dialogMessage(main));

        password.setText("Abcd1234");
        retype.setText("Abcd1235");
        tap(next);
        assertEquals(main.getString(R.string.dlg_err_msg_mismatch_password), dialogMessage(main));

        // Two spaces meet the two-character count but are rejected as too short, and the screen
        // stays on sign-up.
        nickname.setText("  ");
        retype.setText("Abcd1234");
        tap(next);
        assertEquals("Nickname is too short (minimum is 2 characters).", dialogMessage(main));
        assertTrue(Host.content(main) instanceof RegisterUserFragment);
    }

    @Test
    public void logInWithTheStoredIdThenGameSelection() {
        String login = Host.server().signUp("ログイン太郎", "Kumo_777");
        // loginScreen stores this id first, so the log-in form must already show it.
        MainActivity main = loginScreen(login);
        assertEquals(login, ((EditText) view(main, R.id.login_edit_id)).getText().toString());
        ((EditText) view(main, R.id.login_edit_password)).setText("Kumo_777");
        tap(view(main, R.id.login_btn_login));

        Host.await(main, SelectGameFragment.class);
        assertEquals(Host.server().findUser(login).get("id").getAsString(),
                PrefUtils.getString(main, "user_id", null));
        // A successful log-in stores the user id and nickname the server returned.
        assertEquals("ログイン太郎", PrefUtils.getString(main, "nick_name", null));
    }

    @Test
    public void logInChecksWrongPasswordAndForgotPasswordMail() {
        MainActivity main = loginScreen(Host.server().signUp("forgetful", "Kumo_777"));
        // With no password entered, the log-in button shows the forgot-password message instead of
        // trying to sign in.
        tap(view(main, R.id.login_btn_login));
        assertEquals(main.getString(R.string.dlg_msg_forgot_password), dialogMessage(main));

        ((EditText) view(main, R.id.login_edit_password)).setText("Kumo_778");
        tap(view(main, R.id.login_btn_login));
        // A wrong password shows the log-in failure message and leaves the log-in screen in place.
        assertEquals(main.getString(R.string.dlg_err_msg_failure_login), dialogMessage(main));
        assertTrue(Host.content(main) instanceof LoginFragment);

        tap(view(main, R.id.login_txt_forgot_password));
        // The forgot-password link must start an ACTION_SEND mail to the support address with the
        // forgot-password subject.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(main.getString(R.string.mail_subject_forgot_password),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void endedSessionSendsToLogInAndBackToTheSameScreen() {
        String login = Host.server().signUp("expired", "Kumo_777");
        MainActivity main = Host.launchSignedIn(login, "Kumo_777", "1");

        // Any request after this point gets a signed-out answer from the server.
        Host.server().endAllSessions();
        shadowOf(main).clickMenuItem(R.id.action_top_settings);
        Host.await(main, LoginFragment.class);
        assertEquals("You need to sign in.", dialogMessage(main));
        // The stored password is cleared when the session ends, and the app must return to
        // settings after signing in again.
        assertNull(PrefUtils.getString(main, "user_password", null));

        ((EditText) view(main, R.id.login_edit_password)).setText("Kumo_777");
        tap(view(main, R.id.login_btn_login));
        Host.await(main, SettingFragment.class);
        // Settings loads the account asynchronously, so the test polls until the list shows the
        // login id.
        Host.runUntil("the account", () -> Host.shows(view(main, R.id.setting_recycler), login));
        assertEquals("Kumo_777", PrefUtils.getString(main, "user_password", null));
    }

    @Test
    public void chooseAGameStoresItAndShowsTop() {
        // Sets read_tutorial and a user but no game, so the launch goes to game selection.
        storeUser(Host.server().signUp("chooser", "Kumo_777"), "Kumo_777");
        MainActivity main = Host.launch();
        assertTrue(Host.content(main) instanceof SelectGameFragment);
        RecyclerView games = view(main, R.id.select_game_recycler);
        View next = view(main, R.id.select_game_btn_next);
        // The server lists four games; row 3 is Rally Stars, id 4.
        Host.runUntil("the games", () -> games.getChildCount() == 4);
        assertEquals("Puzzle Garden",
                ((TextView) games.getChildAt(1).findViewById(R.id.select_game_txt_game_title)).getText());
        // Next stays disabled until a game row is tapped.
        assertFalse(next.isEnabled());

        tap(games.getChildAt(3));
        assertTrue(next.isEnabled());
        tap(next);
        Host.await(main, TopFragment.class);
        assertEquals("4", PrefUtils.getString(main, "game_id", null));
        assertEquals("Rally Stars", PrefUtils.getString(main, "game_title", null));
        assertEquals("RS", PrefUtils.getString(main, "game_abbreviation", null));
        // The icon URL is the server's base URL followed by games/4.png.
        assertEquals(Host.server().getBaseUrl() + "games/4.png", PrefUtils.getString(main, "game_icon_url", null));
        assertEquals("Rally Stars", main.getSupportActionBar().getTitle());
    }

    @Test
    public void switchGameInTheSideMenuReloadsTheList() {
        String login = Host.server().signUp("switcher", "Kumo_777");
        storeUser(login, "Kumo_777");
        // With game 3 stored, the top list must show only the two posts made for game 3.
        PrefUtils.putString(Host.context(), "game_id", "3");
        UserApi.getInstance().login(login, "Kumo_777").toBlocking().value();
        post("3", "アリーナ日記");
        post("3", "アリーナ日記その2");
        post("1", "騎士の攻略メモ");
        MainActivity main = Host.launch();
        RecyclerView list = view(main, R.id.top_recycler);
        Host.runUntil("game 3's posts", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        ((DrawerLayout) view(main, R.id.main_drawer_root)).openDrawer(GravityCompat.START);
        RecyclerView menu = view(main, R.id.main_recycler_side_menu);
        Host.runUntil("the side menu", () -> menu.getChildCount() == 4);
        // A row bound again to a game with no icon drops the icon it showed.
        Host.runUntil("the icons", () -> icon(menu, 0) != null && icon(menu, 1) != null
                && icon(menu, 2) != null && icon(menu, 3) != null);
        // Replaces the fourth game with one whose icon is empty in the list the side menu is bound
        // to.
        main.getGameList().set(3, new Gson().fromJson("{\"id\": \"4\", \"name\": \"Rally Stars\", \"icon\": \"\"}", Game.class));
        menu.getAdapter().notifyDataSetChanged();
        // Rebinding happens on the next layout pass; until then no holder exists for position 3
        // and icon() would throw.
        Host.runUntil("the rows again", () -> menu.findViewHolderForAdapterPosition(3) != null);
        assertNull(icon(menu, 3));
        // Row 0 is Sky Knights, game 1, which has one post.
        tap(menu.getChildAt(0));
        assertEquals("Sky Knights", main.getSupportActionBar().getTitle());
        assertEquals("1", PrefUtils.getString(main, "game_id", null));
        Host.runUntil("game 1's post", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("騎士の攻略メモ",
                ((TextView) list.getChildAt(0).findViewById(R.id.top_txt_title)).getText().toString());
    }

    // ---- helpers ----

    private static void storeUser(String login, String password) {
        JsonObject user = Host.server().findUser(login);
        // Writes the preference keys the app reads for a signed-in user who has read the tutorial.
        PrefUtils.putBoolean(Host.context(), "read_tutorial", true);
        PrefUtils.putString(Host.context(), "user_id", user.get("id").getAsString());
        PrefUtils.putString(Host.context(), "login_id", login);
        PrefUtils.putString(Host.context(), "user_password", password);
    }

    /** A post by the signed-in user, made through the app's API as the editor does. */
    private static net.jalnedor.www.gameband.network.entity.Entry post(String gameId, String title) {
        ArticleEditContent titleRow = new ArticleEditContent();
        // A single title row is enough content for the API to create a post.
        titleRow.setDataType(ArticleEditContent.INDEX_TITLE);
        titleRow.setText(new SpannableString(title));
        ArticleEditData data = new ArticleEditData();
        // Null unless a user was stored first, which is why callers call storeUser before post().
        data.setUserId(PrefUtils.getString(Host.context(), "user_id", null));
        data.setGameId(gameId);
        data.setContent(Collections.singletonList(titleRow));
        // Blocks until the server answers and returns the created entry; most callers ignore it.
        return ArticleApi.getInstance().add(data).toBlocking().value();
    }

    private static Drawable icon(RecyclerView menu, int position) {
        // Throws if the row has no view holder yet, so callers wait with runUntil before reading
        // icons.
        return ((ImageView) menu.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.side_menu_img_icon)).getDrawable();
    }

    /** The tutorial's only page, as a launch shows it once the tutorial was read, agreed to. */
    private static MainActivity lastPage() {
        PrefUtils.putBoolean(Host.context(), "read_tutorial", true);
        MainActivity main = Host.launch();
        ((CheckBox) view(main, R.id.tutorial_chk_agreement)).setChecked(true);
        return main;
    }

    private static MainActivity loginScreen(String storedLogin) {
        // Stored before the launch so the log-in form can prefill this id.
        PrefUtils.putString(Host.context(), "login_id", storedLogin);
        MainActivity main = lastPage();
        tap(view(main, R.id.tutorial_btn_login));
        Host.await(main, LoginFragment.class);
        return main;
    }

    private static String updateDialogMessage() {
        // The latest dialog is global to ShadowDialog, so this returns any dialog shown since the
        // last reset.
        Host.runUntil("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tapUpdateDialog(int which) {
        // The splash's update dialog is a support-library AlertDialog, unlike the framework
        // AlertDialog that dialogMessage reads.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
    }

    /** Waits for the alert dialog, returns its message and presses its button. */
    private static String dialogMessage(MainActivity main) {
        // The fragment is committed and its dialog created on later looper passes, so both must
        // exist before reading.
        Host.runUntil("a dialog", () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("dialog_alert");
            return f != null && ((UtilDialogFragment) f).getDialog() != null;
        });
        AlertDialog dialog = (AlertDialog) ((UtilDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog_alert")).getDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        return message;
    }

    /** Taps, then lets the app's 800 ms click limit pass. */
    private static void tap(View view) {
        view.performClick();
        // 850 ms clears the 800 ms limit by 50 ms, so back-to-back taps such as the tutorial's
        // next, next are each accepted; idling also runs queued main-thread work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
    }

    /**
     * The result is cast to whatever type the caller assigns; a view of another type throws
     * ClassCastException there, and an id not found gives null.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(MainActivity main, int id) {
        return (T) main.findViewById(id);
    }
}
