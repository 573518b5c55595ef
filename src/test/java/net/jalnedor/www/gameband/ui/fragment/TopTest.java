/*
 * Tests the Top screen end to end under Robolectric, against the test server reached through Host.
 * Each test signs up a fresh user through UserApi and posts articles through ArticleApi, recording
 * their ids. It then launches MainActivity and drives the cards, search view, refresh layout,
 * notification bell and dialogs. signUp must run before post or launch, because post reads userId
 * and event and launch signs in with login. The view helpers advance the main looper and wait for
 * their views before returning them, so the assertions read settled UI.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.CommentApi;
import net.jalnedor.www.gameband.network.EventApi;
import net.jalnedor.www.gameband.network.NotificationApi;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.Event;
import net.jalnedor.www.gameband.network.entity.SignUp;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.TopAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Top screen jobs after a real sign-in: my article list, reading, publication, notifications. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TopTest {
    /**
     * Server id of the user made by the last signUp; post uses it as the article owner, and the
     * notification calls use it too.
     */
    private String userId;
    private String login;
    /**
     * The one event signUp adds and reads back; post attaches it to every content row, so each
     * card shows its name.
     */
    private Event event;
    /** Server ids of the articles posted, oldest first. */
    private final List<String> ids = new ArrayList<>();

    @Test
    public void myArticleListShowsPagesSearchesRefreshesAndTheBadge() throws Exception {
        signUp("いちらん");
        Bitmap avatar = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.BLUE);
        File icon = new File(Host.context().getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(icon)) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserApi.getInstance().updateProfileImage(icon.getPath(), avatar).toBlocking().value();
        for (int i = 1; i <= 35; i++) {
            // Status 1 gives the closed lock and hides the comment count, and status 90 gives the
            // draft icon with share and settings disabled. The list is newest first, so 記事34 and
            // 記事33 become cards 1 and 2, checked below.
            post("記事" + i, i == 34 ? 1 : i == 33 ? 90 : 0);
        }
        // Index 34 is the 35th post, 記事35, which is card 0; the comment added next makes its count
        // "1" and raises the bell's badge.
        String question = Host.server().addQuestion(ids.get(34), "読者", "攻略", "どうやって");
        commentAsAnotherUser(question);
        MainActivity main = launch();

        RecyclerView list = list(main);
        // The first page holds 30 of the 35 articles; the other five arrive only when the list is
        // scrolled to its end.
        assertEquals(30, list.getAdapter().getItemCount());
        View first = card(list, 0);
        assertEquals("いちらん", text(first, R.id.top_txt_user_nickname));
        assertTrue(text(first, R.id.top_txt_post_date).matches("\\d{4}\\.\\d\\d\\.\\d\\d"));
        assertEquals("記事35", title(first));
        // 記事35 was posted when ids held 34 entries, an even count, so post gave it play style
        // 1000, which shows as マルチ.
        assertEquals("マルチ", text(first, R.id.top_txt_play_style));
        assertEquals("春の大会", text(first, R.id.top_txt_event));
        assertEquals("本文35", text(first, R.id.top_txt_content));
        assertEquals("1", text(first, R.id.top_btn_comment_count));
        assertEquals(R.mipmap.ic_lock_open_black_18dp, lockOf(first));
        Host.runUntil("the avatar", () -> avatar(first) != null);
        View secret = card(list, 1);
        assertEquals(R.mipmap.ic_lock_black_18dp, lockOf(secret));
        assertEquals(View.GONE, secret.findViewById(R.id.top_btn_comment_count).getVisibility());
        View draft = card(list, 2);
        assertEquals(R.mipmap.draft, lockOf(draft));
        assertFalse(draft.findViewById(R.id.top_linear_share).isEnabled());
        assertFalse(draft.findViewById(R.id.top_linear_publishing_settings).isEnabled());
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.main_toolbar);
        // The unread notification from the other user's comment turns the bell icon into a layered
        // drawable with a badge.
        assertTrue(toolbar.getMenu().findItem(R.id.action_top_notification).getIcon() instanceof LayerDrawable);

        // Scrolling to the last card of page 1 asks for page 2, which holds the remaining 5
        // articles, 35 in all.
        list.scrollToPosition(29);
        Host.runUntil("the next page", () -> list.getAdapter().getItemCount() == 35);
        assertEquals("記事1", title(card(list, 34)));

        SearchView search = (SearchView) main.findViewById(R.id.search_view);
        // Typed quickly: the answer for "記事" comes after the one for "記事3" and must not replace it.
        Host.server().hold("title=記事&");
        search.setQuery("記事", false);
        search.setQuery("記事3", false);
        // 記事3 matches 記事3 and 記事30 through 記事35, which makes 7 cards; the draft and the closed one
        // count, since this is the user's own list.
        Host.runUntil("the search result", () -> list.getAdapter().getItemCount() == 7);
        Host.server().release();
        // Gives the held answer for "記事" time to arrive; the count staying at 7 shows that the
        // stale answer was dropped.
        Host.runFor(1000);
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("記事35", title(card(list, 0)));
        assertEquals("記事3", title(card(list, 6)));
        search.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", search.getQuery().toString());
        // Closing the search clears the query and brings back the first page of 30.
        Host.runUntil("the whole list", () -> list.getAdapter().getItemCount() == 30);

        // Marks the question's notification read on the server, so the refresh below should leave
        // no badge.
        NotificationApi.getInstance().read(userId, question).toBlocking().value();
        post("記事36", 0);
        pullToRefresh(main);
        assertEquals("記事36", title(card(list, 0)));
        // The cleared search's own notification answer, sent before the read, may land last.
        Host.runUntil("the badge cleared", () -> toolbar.getMenu().findItem(R.id.action_top_notification).getIcon() == null);

        // A card bound again to an article with no icon URL drops the avatar it showed.
        Host.runUntil("the avatar", () -> avatar(card(list, 0)) != null);
        // Blanks the user's icon URL in the local database, then rebinds the cards from a fresh
        // cursor to re-render card 0.
        ArticleDao.updateUserIcon(main, userId, "");
        TopAdapter adapter = (TopAdapter) list.getAdapter();
        adapter.swapCursor(ArticleDao.getEntryList(main));
        adapter.notifyDataSetChanged();
        assertNull(avatar(card(list, 0)));
    }

    @Test
    public void aCardOpensItsArticlePage() {
        signUp("よむひと");
        post("読む記事", 0);
        MainActivity main = launch();

        card(list(main), 0).performClick();
        WebView page = (WebView) screen(main, PreviewFragment.class).findViewById(R.id.preview_webview);
        // The page URL is the server base URL, then entries/, then the article id, then app.html.
        assertEquals(Host.server().getBaseUrl() + "entries/" + ids.get(0) + "/app.html",
                shadowOf(page).getLastLoadedUrl());
        assertEquals("記事詳細", toolbarTitle(main));
    }

    @Test
    public void theLockIconChangesPublicationAndDeletes() {
        signUp("こうかい");
        post("残す記事", 0);
        post("消す記事", 0);
        MainActivity main = launch();

        // 残す記事 was posted first, so it is ids.get(0) and the second card; titled finds it by
        // title, whatever its position.
        titled(list(main), "残す記事").findViewById(R.id.top_linear_publishing_setting).performClick();
        View screen = screen(main, SelectPublicationFragment.class);
        // A new article is posted with status 0, so the public option shows as checked.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.select_publication_img_public_check).getVisibility());
        screen.findViewById(R.id.select_publication_linear_private).performClick();
        AlertDialog confirm = dialog(main);
        assertEquals("記事を非公開に変更しますか？", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(R.mipmap.ic_lock_black_18dp, lockOf(titled(list(main), "残す記事")));
        // The private choice is stored on the server as status 1.
        assertEquals(1, Host.server().getEntry(ids.get(0)).get("status").getAsInt());

        // Advances the looper a second before the next tap, as screen does.
        idle();
        titled(list(main), "消す記事").findViewById(R.id.top_linear_publishing_settings).performClick();
        screen(main, SelectPublicationFragment.class)
                .findViewById(R.id.select_publication_txt_delete_article).performClick();
        AlertDialog delete = dialog(main);
        assertEquals("この記事を削除しますか？", message(delete));
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView list = list(main);
        assertNull(Host.server().getEntry(ids.get(1)));
        // Only the kept article is left; the deleted one is gone from the list and from the
        // server.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("残す記事", title(card(list, 0)));
    }

    @Test
    public void theBellListsCommentsAndOpensTheQuestionOrTheEditor() {
        signUp("つうち");
        post("質問された記事", 0);
        // addQuestion returns the question id, and the comment on that question notifies the
        // article's author.
        commentAsAnotherUser(Host.server().addQuestion(ids.get(0), "読者", "攻略法", "教えて"));
        MainActivity main = launch();

        shadowOf(main).clickMenuItem(R.id.action_top_notification);
        View row = notification(main);
        // The row joins the commenter's nickname and the question title.
        assertEquals("ほかのひとさんが「攻略法」にコメントしました", text(row, R.id.notification_txt_body));
        // Taps right after the list changed, before its next layout (no adapter position), are ignored.
        ((RecyclerView) row.getParent()).getAdapter().notifyDataSetChanged();
        row.performClick();
        // The entry link is tapped in the same unlaid-out state, so it is ignored as well.
        row.findViewById(R.id.notification_txt_link_to_entry).performClick();
        // Fetches the row again after screen's one-second idle, once it has its adapter position.
        row = notification(main);
        row.performClick();
        screen(main, QuestionDetailFragment.class);
        // Opening the question marks the notification read on the server.
        assertFalse(NotificationApi.getInstance().notification(userId).toBlocking().value().isUnreadFlag());
        assertEquals("攻略法", toolbarTitle(main));

        // Back returns to the notification list, where the entry link opens the article in the
        // editor.
        main.onBackPressed();
        notification(main).findViewById(R.id.notification_txt_link_to_entry).performClick();
        View editor = screen(main, ArticleFragment.class);
        Host.runUntil("the article in the editor", () -> Host.shows(editor, "質問された記事"));
    }

    @Test
    public void pagingStopsAfterAShortPage() {
        signUp("ぺーじ");
        // 31 articles make a full first page of 30 and a second page of one.
        for (int i = 1; i <= 31; i++) {
            post("記事" + i, 0);
        }
        MainActivity main = launch();
        RecyclerView list = list(main);
        list.scrollToPosition(29);
        Host.runUntil("the next page", () -> list.getAdapter().getItemCount() == 31);

        // A newer article would push one more row onto page 2 if it were asked for again.
        post("記事32", 0);
        list.scrollToPosition(30);
        Host.runFor(1500);
        // Page 2 came back short, so no later page is asked for; the count stays at 31 even with
        // 記事32 on the server.
        assertEquals(31, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedReloadShowsTheServerMessageAndKeepsTheList() {
        signUp("しっぱい");
        post("消えない記事", 0);
        MainActivity main = launch();

        // With every server session ended, the refresh request fails.
        Host.server().endAllSessions();
        pullToRefresh(main);
        assertEquals("You need to sign in.", message(dialog(main)));
        RecyclerView list = list(main);
        assertEquals(1, list.getAdapter().getItemCount());
        // The failed reload leaves the card already shown in place.
        assertEquals("消えない記事", title(card(list, 0)));
    }

    // ---- the user's part ----

    private void signUp(String nickname) {
        // Drops any session left by an earlier helper before the new user signs up.
        Host.server().endAllSessions();
        SignUp me = UserApi.getInstance().signUp(nickname, "Passw0rd", "Passw0rd").toBlocking().value();
        userId = me.user.userId;
        login = me.user.login;
        EventApi.getInstance().add(userId, "1", "春の大会").toBlocking().value();
        // Reads the event back from the server for game "1", so post gets it with its server
        // fields.
        event = EventApi.getInstance().eventList("1", userId).toBlocking().value().get(0);
    }

    /** Posts an article through the app's ArticleApi: title, the event, a play style and a body. */
    private void post(String title, int status) {
        ArticleEditData data = new ArticleEditData();
        data.setUserId(userId);
        data.setGameId("1");
        data.setStatus(status);
        data.setCommentsFlg(1);
        List<ArticleEditContent> rows = new ArrayList<>();
        // Four content rows of data types 0, 6, 7 and 1. Type 0 carries the title, and the others
        // carry the body with 記事 replaced by 本文, so 記事35 gets 本文35.
        for (int type : new int[] {0, 6, 7, 1}) {
            ArticleEditContent row = new ArticleEditContent();
            row.setDataType(type);
            row.setText(new SpannableString(type == 0 ? title : title.replace("記事", "本文")));
            row.setEvent(event);
            // The play style alternates with posting order: an even count of earlier posts gives
            // 1000, an odd count gives 1.
            row.setPlayStyle(ids.size() % 2 == 0 ? 1000 : 1);
            rows.add(row);
        }
        data.setContent(rows);
        // Appending the returned id keeps ids in posting order, so ids.get(i) is the (i+1)th post.
        ids.add(ArticleApi.getInstance().add(data).toBlocking().value().getId());
    }

    /** Another user comments on the question; the article's author gets a notification. */
    private void commentAsAnotherUser(String questionId) {
        // Ends the author's session so that the comment is made as the other user.
        Host.server().endAllSessions();
        SignUp other = UserApi.getInstance().signUp("ほかのひと", "Passw0rd", "Passw0rd").toBlocking().value();
        CommentApi.getInstance().add(questionId, other.user.userId, "コメント").toBlocking().value();
    }

    /** Starts the app on Top as the signed-up user, once its cards are shown. */
    private MainActivity launch() {
        MainActivity main = Host.launchSignedIn(login, "Passw0rd", "1");
        RecyclerView list = list(main);
        Host.runUntil("the cards", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // Waits for the progress dialog to go too, so later taps are not covered by it.
        Host.runUntil("the progress dialog to close",
                () -> main.getSupportFragmentManager().findFragmentByTag("dialog_progress") == null);
        return main;
    }

    /** What SwipeRefreshLayout does when the list is pulled down and let go. */
    private static void pullToRefresh(MainActivity main) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.top_swipe_refresh);
        // Turns the spinner on, then calls the Top fragment's onRefresh directly, as the gesture
        // would, and waits until the fragment turns the spinner off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) Host.content(main)).onRefresh();
        Host.runUntil("the refresh", () -> !refresh.isRefreshing());
    }

    /** The view of the screen once it is shown, and a second later (past the 800 ms tap guard). */
    private static View screen(MainActivity main, Class<? extends Fragment> type) {
        // Waits for a fragment of this type to be the content, then idles a second before handing
        // back its view.
        Host.await(main, type);
        idle();
        return Host.content(main).getView();
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) screen(main, TopFragment.class).findViewById(R.id.top_recycler);
    }

    private static View notification(MainActivity main) {
        RecyclerView rows = (RecyclerView) screen(main, NotificationFragment.class)
                .findViewById(R.id.notification_recycler);
        Host.runUntil("a row", () -> rows.getChildCount() == 1);
        return rows.getChildAt(0);
    }

    private static View card(RecyclerView list, int position) {
        // Scrolls first so a holder is bound for the position before it is looked up.
        list.scrollToPosition(position);
        Host.runUntil("card " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View titled(RecyclerView list, String title) {
        // Walks every position through card, scrolling as it goes, and fails the test if no title
        // matches.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (title.equals(title(card(list, i)))) {
                return card(list, i);
            }
        }
        throw new AssertionError("no card " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String title(View card) {
        return text(card, R.id.top_txt_title);
    }

    private static String toolbarTitle(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.main_toolbar)).getTitle().toString();
    }

    private static Drawable avatar(View card) {
        return ((ImageView) card.findViewById(R.id.top_img_user_icon)).getDrawable();
    }

    private static int lockOf(View card) {
        // Gives the resource id the lock icon was created from, through the Robolectric drawable
        // shadow.
        return shadowOf(((ImageView) card.findViewById(R.id.top_img_publishing_setting)).getDrawable())
                .getCreatedFromResId();
    }

    private static AlertDialog dialog(MainActivity main) {
        // Waits for the fragment tagged dialog_alert, then idles so its dialog is shown before the
        // buttons are read.
        Host.runUntil("a dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog_alert") != null);
        idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("dialog_alert")).getDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper by a second of fake time, running everything due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
