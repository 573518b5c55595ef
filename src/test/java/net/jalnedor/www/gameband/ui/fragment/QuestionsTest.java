/*
 * Robolectric tests for the question screens, driven as the writer. The screens are reached by
 * tapping the comment count on the single Top card. The setup seeds the stub server with a writer
 * and a reader, a comment-enabled article, and two questions: one from the reader, one from a
 * guest. The writer and the reader each add a comment to the reader's question, and the app is
 * then launched signed in as the writer. Each test taps through the list, the thread, the post
 * screen and the dialogs found by the tags "dialog_action_sheet" and "dialog_alert". After every
 * tap the main looper is idled. Results are checked both on screen, as "|"-joined row texts, and
 * in the server's stored questions and comments.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.Arrays;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.CommentApi;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.server.StubServer;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Questions and comments (U22-U24), from the Top card's comment button: a signed-up reader's
 * question with the reader's comment and the writer's own, and a guest's question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class QuestionsTest {
    /**
     * The setup seeds this server, and the tests read questions, comments and report counts back
     * from it.
     */
    private final StubServer server = Host.server();
    /**
     * Id of the reader's question, which holds the two seeded comments.
     */
    private String weapon;
    /**
     * Id of the guest's question, which has no comments.
     */
    private String level;
    /**
     * Id of the reader's comment on the weapon question, used to check report counts and what
     * survives a delete.
     */
    private String readerComment;
    /**
     * Replaced by the recreated activity in the rotation test.
     */
    private MainActivity main;

    @Before
    public void articleWithQuestions() {
        // signUp returns the login, and findUser maps that login to the server's user record,
        // which supplies the id.
        String login = server.signUp("writer", "Passw0rd");
        String userId = server.findUser(login).get("id").getAsString();
        String readerLogin = server.signUp("reader", "Passw0rd");
        String readerId = server.findUser(readerLogin).get("id").getAsString();
        // The article and the writer's comment are sent while the writer's session is open.
        UserApi.getInstance().login(login, "Passw0rd").toBlocking().value();
        ArticleEditData article = new ArticleEditData();
        article.setUserId(userId);
        article.setGameId("1");
        article.setStatus(0);
        article.setCommentsFlg(1);
        // The type 0 row's text, "Boss guide", is the one quoted later in the question list's
        // action bar title.
        article.setContent(Arrays.asList(row(0, "Boss guide"), row(1, "How I beat the boss.")));
        String entryId = ArticleApi.getInstance().add(article).toBlocking().value().getId();

        // Only this question carries a user id, so the reader counts as its author.
        weapon = server.addQuestion(entryId, readerId, "reader", "Which weapon?", "What did you use?");
        level = server.addQuestion(entryId, "guest", "Level?", "What level were you?");
        // Added first, so index 0 of the stored comments is the writer's and index 1 the reader's.
        CommentApi.getInstance().add(weapon, userId, "Any tips?").toBlocking().value();
        // The session is switched so that the next comment is stored as the reader's.
        UserApi.getInstance().login(readerLogin, "Passw0rd").toBlocking().value();
        CommentApi.getInstance().add(weapon, readerId, "I tried the spear.").toBlocking().value();
        readerComment = comments(weapon).get(1).getAsJsonObject().get("id").getAsString();
        // Signed in as the writer, so the writer's own comment gets the edit menu and the reader's
        // content gets report.
        main = Host.launchSignedIn(login, "Passw0rd", "1");
    }

    @Test
    public void readsTheQuestionsAndOneThread() {
        RecyclerView list = openList();
        assertEquals("SK「Boss guide」への質問", main.getSupportActionBar().getTitle().toString());
        // The list shows the guest's question above the reader's.
        assertEquals("Level?|What level were you?|guest|", texts(row(list, 0)));
        assertEquals("Which weapon?|What did you use?|reader|", texts(row(list, 1)));

        // The thread holds the question plus its two comments, so it has 3 rows.
        RecyclerView thread = openThread(list, 1, 3);
        // "返信" is a reply button's label; on the writer's own comment the reply button is
        // invisible, so that row has none.
        assertEquals("Which weapon?|What did you use?|reader|返信|", texts(row(thread, 0)));
        assertEquals("writer|Any tips?|", texts(row(thread, 1)));
        assertEquals("reader|I tried the spear.|返信|", texts(row(thread, 2)));
    }

    @Test
    public void answersRepliesAndEditsOwnComment() {
        RecyclerView thread = openThread(openList(), 1, 3);
        // Replying to the question prefills its body as a quoted line. Posting goes back to the
        // thread, which grows from 3 to 4 rows with the answer last.
        assertEquals(">What did you use?\n",
                post(row(thread, 0).findViewById(R.id.question_detail_question_btn_reply), "The sword."));
        thread = thread(4);
        assertEquals("writer|The sword.|", texts(row(thread, 3)));

        // A reply to the reader's comment quotes that comment, and the thread grows to 5 rows.
        assertEquals(">I tried the spear.\n",
                post(row(thread, 2).findViewById(R.id.question_detail_comment_btn_reply), "Nice."));
        thread = thread(5);
        assertEquals("writer|Nice.|", texts(row(thread, 4)));

        // The edit item on the writer's own comment prefills the plain text without a quote, and
        // the row count stays 5.
        tap(row(thread, 1).findViewById(R.id.question_detail_comment_imgbtn_menu));
        assertEquals("Any tips?", post(sheet(R.id.comment_menu_btn_edit), "Use the shield."));
        thread = thread(5);
        assertEquals("writer|Use the shield.|", texts(row(thread, 1)));
        // The edit changes the stored comment in place, at index 0.
        assertEquals("Use the shield.", comments(weapon).get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void deletesAndReportsFromTheMenus() {
        RecyclerView thread = openThread(openList(), 1, 3);
        // The reader's comment, at row 2, is reported through its menu.
        tap(row(thread, 2).findViewById(R.id.question_detail_comment_imgbtn_menu));
        tap(sheet(R.id.comment_menu_btn_report));
        confirmThenSeeReported();
        assertEquals(1, server.getReportCount("comment", readerComment));

        // The view is kept so it can be tapped again after its row has been removed.
        View commentMenu = row(thread, 1).findViewById(R.id.question_detail_comment_imgbtn_menu);
        tap(commentMenu);
        tap(sheet(R.id.comment_menu_btn_delete));
        assertEquals(main.getString(R.string.dlg_msg_confirm_delete_comment), message(dialog("dialog_alert")));
        tap(button(DialogInterface.BUTTON_POSITIVE));
        // Deleting the writer's comment takes the thread from 3 rows to 2.
        Host.runUntil("the comment to go", () -> rows(R.id.question_detail_recycler) == 2);
        // A tap on the row that went (it has no adapter position any more) is ignored.
        tap(commentMenu);
        assertNull(dialog("dialog_action_sheet"));
        assertEquals("reader|I tried the spear.|返信|", texts(row(thread, 1)));
        assertEquals(1, comments(weapon).size());
        assertEquals(readerComment, comments(weapon).get(0).getAsJsonObject().get("id").getAsString());

        // Deleting the question itself returns to the list, which is left with only the guest's
        // question.
        tap(row(thread, 0).findViewById(R.id.question_detail_question_imgbtn_menu));
        tap(sheet(R.id.comment_menu_btn_delete));
        tap(button(DialogInterface.BUTTON_POSITIVE));
        Host.runUntil("the list again", () -> Host.content(main) instanceof QuestionListFragment
                && rows(R.id.question_list_recycler) == 1);
        assertNull(server.getQuestion(weapon));

        RecyclerView list = list(R.id.question_list_recycler);
        tap(row(list, 0).findViewById(R.id.question_list_imgbtn_menu));
        tap(sheet(R.id.comment_menu_btn_report));
        confirmThenSeeReported();
        assertEquals(1, server.getReportCount("question", level));

        // Kept for the tap after the list is empty.
        View questionMenu = row(list, 0).findViewById(R.id.question_list_imgbtn_menu);
        tap(questionMenu);
        tap(sheet(R.id.comment_menu_btn_delete));
        tap(button(DialogInterface.BUTTON_POSITIVE));
        Host.runUntil("an empty list", () -> rows(R.id.question_list_recycler) == 0);
        assertNull(server.getQuestion(level));
        tap(questionMenu);
        assertNull(dialog("dialog_action_sheet"));
    }

    @Test
    public void commentMenusFollowWhoWroteIt() {
        RecyclerView thread = openThread(openList(), 1, 3);
        // Reply is hidden on the viewer's own comment and shown on other users' comments.
        assertEquals(View.INVISIBLE, row(thread, 1).findViewById(R.id.question_detail_comment_btn_reply).getVisibility());
        assertEquals(View.VISIBLE, row(thread, 2).findViewById(R.id.question_detail_comment_btn_reply).getVisibility());

        tap(row(thread, 1).findViewById(R.id.question_detail_comment_imgbtn_menu));
        // The own comment's sheet offers edit, delete and cancel.
        assertEquals("編集|削除|キャンセル|", texts(dialog("dialog_action_sheet").getWindow().getDecorView()));
        tap(sheet(R.id.comment_menu_btn_cancel));
        assertNull(dialog("dialog_action_sheet"));

        tap(row(thread, 2).findViewById(R.id.question_detail_comment_imgbtn_menu));
        // On another user's comment, report takes the place of edit.
        assertEquals("通報|削除|キャンセル|", texts(dialog("dialog_action_sheet").getWindow().getDecorView()));
        tap(sheet(R.id.comment_menu_btn_cancel));

        tap(row(thread, 0).findViewById(R.id.question_detail_question_imgbtn_menu));
        assertEquals("通報|削除|キャンセル|", texts(dialog("dialog_action_sheet").getWindow().getDecorView()));
        tap(sheet(R.id.comment_menu_btn_delete));
        // Cancelling the delete confirmation leaves the action sheet open and both comments
        // stored.
        tap(button(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(dialog("dialog_action_sheet").isShowing());
        assertEquals(2, comments(weapon).size());
    }

    @Test
    public void aMenuOpenWhenTheScreenTurnsIsClosedAndOpensAgain() {
        // Opens the guest question's menu, then recreates the activity while the menu is up.
        tap(row(openList(), 0).findViewById(R.id.question_list_imgbtn_menu));
        main = Host.recreate(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The recreated menu has lost its listeners, which come from the screen, so it is closed.
        assertNull(dialog("dialog_action_sheet"));

        // The recreated list reloads its two questions before the menu is opened again.
        Host.runUntil("the questions", () -> rows(R.id.question_list_recycler) == 2);
        tap(row(list(R.id.question_list_recycler), 0).findViewById(R.id.question_list_imgbtn_menu));
        tap(sheet(R.id.comment_menu_btn_cancel));
        assertNull(dialog("dialog_action_sheet"));
    }

    private RecyclerView openList() {
        RecyclerView top = list(R.id.top_recycler);
        // Only one article exists, so the Top list settles at one card.
        Host.runUntil("the article's card", () -> top.getChildCount() == 1);
        TextView count = top.getChildAt(0).findViewById(R.id.top_btn_comment_count);
        // The comment count shows 2, matching the two seeded questions.
        assertEquals("2", count.getText().toString());
        tap(count);
        // Waits until the question screen is current and its adapter holds both questions.
        Host.runUntil("the questions", () -> Host.content(main) instanceof QuestionListFragment
                && rows(R.id.question_list_recycler) == 2);
        return list(R.id.question_list_recycler);
    }

    private RecyclerView openThread(RecyclerView list, int position, int rows) {
        // Taps the whole row, not one of its buttons.
        tap(row(list, position));
        return thread(rows);
    }

    private RecyclerView thread(int rows) {
        // Also used after posting, to wait for the return to the thread with the new row count.
        // For example, after one answer it waits for 4 rows.
        Host.runUntil("the thread", () -> Host.content(main) instanceof QuestionDetailFragment
                && rows(R.id.question_detail_recycler) == rows);
        return list(R.id.question_detail_recycler);
    }

    /** Opens the post screen from the button, returns its prefilled text and sends the given one. */
    private String post(View button, String text) {
        tap(button);
        EditText edit = Host.content(main).getView().findViewById(R.id.post_comment_edit_answer);
        // Read before it is overwritten, so callers can check what the post screen prefilled.
        String prefilled = edit.getText().toString();
        edit.setText(text);
        // After the send, the app leaves the post screen; callers wait for the thread again.
        tap(Host.content(main).getView().findViewById(R.id.post_comment_btn_answer));
        return prefilled;
    }

    private void confirmThenSeeReported() {
        // The first alert asks for confirmation. After the positive tap, a second alert with the
        // reported message replaces it.
        assertEquals(main.getString(R.string.dlg_msg_confirm_report_user), message(dialog("dialog_alert")));
        tap(button(DialogInterface.BUTTON_POSITIVE));
        Host.runUntil("the reported dialog", () -> dialog("dialog_alert") != null
                && main.getString(R.string.dlg_msg_reported).equals(message(dialog("dialog_alert"))));
        // By the time the reported message shows, the action sheet is gone.
        assertNull(dialog("dialog_action_sheet"));
        tap(button(DialogInterface.BUTTON_POSITIVE));
    }

    private JsonArray comments(String questionId) {
        // The array is in the order the comments were added.
        return server.getQuestion(questionId).getAsJsonArray("comments");
    }

    private static ArticleEditContent row(int type, String text) {
        ArticleEditContent content = new ArticleEditContent();
        content.setDataType(type);
        // The text is set as a SpannableString.
        content.setText(new SpannableString(text));
        return content;
    }

    private RecyclerView list(int id) {
        // Searches only the current content fragment's view, so it returns null while another
        // screen is showing.
        return Host.content(main).getView().findViewById(id);
    }

    private int rows(int id) {
        RecyclerView list = list(id);
        // Returns -1 while the list or its adapter is missing. The waits therefore keep polling;
        // for example, no 2 or 3 can match before the detail screen has data.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        // Works only for positions that are laid out; for any other position the holder is null
        // and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag. The "no menu open" checks rely on this.
        return fragment == null ? null : fragment.getDialog();
    }

    private View sheet(int id) {
        return dialog("dialog_action_sheet").findViewById(id);
    }

    private View button(int which) {
        // The alert dialog is cast to AlertDialog so that its standard buttons can be read.
        return ((AlertDialog) dialog("dialog_alert")).getButton(which);
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void tap(View view) {
        // Idling the looper for a second lets the click's posted work and timers run before the
        // next step.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The visible texts under the view, each followed by "|", without the menu buttons' labels. */
    private static String texts(View view) {
        // Hidden views add nothing, which is why the invisible reply button is left out of row
        // texts.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // Drops the menu button's label and any text beginning with four digits and a slash.
            // For example, the writer's comment row yields "writer|Any tips?|".
            return text.equals("メニュー") || text.matches("\\d{4}/.*") ? "" : text + "|";
        }
        StringBuilder all = new StringBuilder();
        // Walks children depth first, so texts come out in layout order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
