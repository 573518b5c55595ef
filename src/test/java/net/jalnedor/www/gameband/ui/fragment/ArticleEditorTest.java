/*
 * Drives the article editor through its real screens in a Robolectric MainActivity backed by the
 * test Host server. The flows covered are typing and deleting rows, drafts, links, text styles,
 * event tags, preview, publication, auto-save and saving on a crash. Each test first sets the
 * field a, through openEditor or Host.launchSignedIn, and every helper reads views, fragments and
 * dialogs from that activity. The click, menu, back and waitFor helpers idle the main looper
 * afterwards so that posted work and the app's click limit have passed before the next step.
 * Results are read from ArticleFragment's edit data (rows, texts, html, describe) and from the
 * entry stored on the server.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.data.converter.ArticleEditDataConverter;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.EventAdapter;
import net.jalnedor.www.gameband.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** The article editor jobs, from Top's post button or a card's edit action after a real sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ArticleEditorTest {
    /**
     * The activity under test. It is null until openEditor or launchSignedIn sets it, and every
     * helper that touches views dereferences it.
     */
    private MainActivity a;

    @Test
    public void writeAndEditText() {
        // Rows by position: 0 is the title, 1 the event tag and 2 the play style (both with null
        // text, as the expected lists show), and 3 onward are body rows.
        openEditor("writer", "1");
        type(0, "Dragon diary");
        // Each blank line splits the body into a new row, so "First\n\nSecond\n\n" becomes rows 3
        // "First", 4 "Second" and an empty row 5.
        type(3, "First\n\nSecond\n\n");
        assertEquals("[Dragon diary, null, null, First, Second, ]", texts());
        // Delete at the start of a row: an empty row goes, a row with text joins the one above.
        EditText gone = (EditText) row(5).findViewById(R.id.article_edit_text);
        delete(5);
        // A tap on the row that went (its holder has no layout position any more) is ignored.
        gone.performClick();
        // Row 4 holds "Second", so a delete at its start joins it onto row 3, giving
        // "FirstSecond".
        delete(4);
        assertEquals("[Dragon diary, null, null, FirstSecond]", texts());

        // The article was never saved, so back asks whether to discard it, and expectAlert answers
        // yes.
        back();
        expectAlert(R.string.dlg_msg_confirm_delete_edit_data);
        waitFor(TopFragment.class);
    }

    @Test
    public void paragraphsOfASavedBodyOpenAsSeparateRows() {
        // A body saved with a blank line inside one sentence (the editor splits typed ones into rows).
        String login = Host.server().signUp("paragrapher", "Passw0rd");
        // Signs in through the API, without the app, so the article can be stored before the app
        // is launched.
        UserApi.getInstance().login(login, "Passw0rd").toBlocking().value();
        ArticleEditData data = new ArticleEditData();
        data.setUserId(Host.server().findUser(login).get("id").getAsString());
        data.setGameId("1");
        data.setStatus(90);
        ArticleEditContent body = new ArticleEditContent();
        body.setDataType(1);
        // A blank line inside one text row can only come from a saved body like this one, because
        // typing one splits the row.
        body.setText(new SpannableStringBuilder("First\n\nSecond"));
        data.setContent(new ArrayList<>(Collections.singletonList(body)));
        ArticleApi.getInstance().add(data).toBlocking().value();

        a = Host.launchSignedIn(login, "Passw0rd", "1");
        idle(1000);
        editFromTop();
        // The title was never set, so it reads as empty, and the one saved body row opens as two
        // rows.
        assertEquals("[, null, null, First, Second]", texts());
    }

    @Test
    public void saveDraftThenEditItFromTop() {
        openEditor("drafter", "1");
        click(R.id.article_btn_save_draft);
        // A save with nothing filled in gets both messages, one per line. After a title is typed
        // only the event message remains.
        expectAlert(R.string.dlg_msg_input_title_or_body, R.string.dlg_msg_select_event);
        type(0, "Dragon diary");
        click(R.id.article_btn_save_draft);
        expectAlert(R.string.dlg_msg_select_event);

        tagEvent("SpringCup");
        assertEquals("SpringCup", label(row(1), R.id.article_txt_attribute));
        open(row(2), SelectPlayStyleFragment.class);
        click(R.id.select_play_style_relative_solo);
        open(R.id.select_play_style_btn_complete, ArticleFragment.class);
        assertEquals(str(R.string.txt_solo), label(row(2), R.id.article_txt_attribute));
        type(3, "Boss down");
        click(R.id.article_btn_save_draft);
        // The toast marks the end of the save. The edit data then has its id, so "written"
        // includes it.
        Host.runUntil("the draft toast", () -> ShadowToast.getLatestToast() != null);
        String written = describe(editor().getEditData());
        // Saved, so back goes home without asking.
        back();
        waitFor(TopFragment.class);
        View card = item(R.id.top_recycler, 0);
        assertEquals("Dragon diary", label(card, R.id.top_txt_title));
        // The card of a draft has its share action disabled.
        assertFalse(card.findViewById(R.id.top_linear_share).isEnabled());
        editFromTop();
        assertEquals(written, describe(editor().getEditData()));

        // Deleted meanwhile (say on the web), it fails to load: save, preview and next do nothing.
        String id = editor().getEditData().getId();
        back();
        waitFor(TopFragment.class);
        ArticleApi.getInstance().delete(id, PrefUtils.getString(a, "user_id", null)).toBlocking().value();
        open(item(R.id.top_recycler, 0).findViewById(R.id.top_linear_edit), ArticleFragment.class);
        Host.runUntil("the load error", () -> dialog("dialog_alert") != null);
        // The message comes from the server's failed load, and it is passed in the dialog's
        // arguments.
        assertEquals("Entry not found.", dialog("dialog_alert").getArguments().getString("message"));
        dialog("dialog_alert").dismiss();
        click(R.id.article_btn_save_draft);
        click(R.id.article_btn_preview);
        menu(R.id.action_article_next);
        // None of the three actions leaves the editor when the article failed to load.
        assertTrue(Host.content(a) instanceof ArticleFragment);
    }

    @Test
    public void insertLinkAndStyleText() {
        openEditor("stylist", "1");
        // Splits into row 3, "Red and large, see " (19 characters), and row 4, "Boss fight".
        type(3, "Red and large, see \n\nBoss fight");
        focus(0, 0, 0);
        // The link button is off while the title row has the focus.
        assertFalse(view(R.id.article_imgbtn_link).isEnabled());
        // Puts the cursor at 19, the end of row 3, so the link goes after "see ".
        focus(3, 19, 19);
        open(R.id.article_imgbtn_link, InsertLinkFragment.class);
        menu(R.id.action_insert_link_insert);
        // Inserting with an empty URL raises an alert and stays on the link screen.
        expectAlert(R.string.dlg_msg_input_url);
        assertTrue(Host.content(a) instanceof InsertLinkFragment);
        String url = "https://example.com/guides/sky-knights/boss";
        ((EditText) view(R.id.insert_link_edit_link_url)).setText(url);
        menu(R.id.action_insert_link_insert);
        waitFor(ArticleFragment.class);
        // The link text is the URL cut to its first 29 characters plus an ellipsis. That makes the
        // link 30 characters long, covering positions 19 to 49 of row 3.
        assertTrue(html(3).endsWith("see <a href=\"" + url + "\">https://example.com/guides/sk&#8230;</a></p>\n"));

        focus(3, 0, 3);
        // The first colour tap shows the text-style tutorial overlay. Tapping its content
        // dismisses it and records "read_tutorial_text_style", so the second style tap at 239
        // shows no overlay.
        click(R.id.article_imgbtn_caption);
        click(R.id.article_btn_tab_size_or_color);
        click(R.id.article_btn_font_red);
        DialogFragment overlay = dialog("dialog_alert_in_view");
        assertTrue(overlay.getDialog().isShowing());
        click(((ViewGroup) overlay.getDialog().findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(PrefUtils.getBoolean(a, "read_tutorial_text_style", false));
        focus(3, 8, 13);
        click(R.id.article_btn_font_large);
        assertNull(dialog("dialog_alert_in_view"));
        // Positions 20 to 30 lie inside the link, so a colour is refused with an alert.
        focus(3, 20, 30);
        click(R.id.article_btn_font_red);
        expectAlert(R.string.dlg_msg_cannot_setting_size_or_color_to_link);
        assertTrue(html(3).startsWith("<p dir=\"ltr\"><span style=\"color:#D32F2F;\">Red</span> and "
                + "<span style=\"font-size:1.50em;\">large</span>, see <a "));
        // A selection from inside one styled run to past a later one restyles both runs' parts in it.
        focus(3, 4, 5);
        click(R.id.article_btn_font_blue);
        focus(3, 1, 7);
        // Green on 1 to 7 ("ed and") replaces both the red under "ed" and the blue set on "a".
        // Only "R" stays red.
        click(R.id.article_btn_font_green);
        focus(3, 15, 17);
        click(R.id.article_btn_font_middle);
        focus(3, 10, 18);
        // Small on 10 to 18 ("rge, see") takes the size off part of "large" and all of the medium
        // "se" (15 to 17). Small leaves no size span, so only "la" keeps 1.50em.
        click(R.id.article_btn_font_small);
        assertTrue(html(3).startsWith("<p dir=\"ltr\"><span style=\"color:#D32F2F;\">R</span><span style=\"color:#2E7D32;\">"
                + "ed and</span> <span style=\"font-size:1.50em;\">la</span>rge, see <a "));

        // A headline; a line break in it moves the rest into a body row, made a subhead.
        focus(4, 0, 0);
        click(R.id.article_imgbtn_caption);
        click(R.id.article_btn_tab_caption);
        click(R.id.article_imgbtn_big_caption);
        // Appending a line break and text at the end of the headline in row 4 moves "After the
        // boss" into a new row 5 once the looper runs.
        focus(4, 10, 10).getText().append("\nAfter the boss");
        idle(500);
        focus(5, 0, 0);
        click(R.id.article_imgbtn_caption);
        click(R.id.article_imgbtn_small_caption);
        assertEquals("Boss fight, After the boss]", texts().substring(texts().indexOf("Boss")));
        // The big caption is stored as data type 2 and the small caption as 3.
        assertEquals(2, rows().get(4).getDataType());
        assertEquals(3, rows().get(5).getDataType());
        // Size is for body text only.
        focus(5, 0, 5);
        click(R.id.article_btn_tab_size_or_color);
        click(R.id.article_btn_font_large);
        assertFalse(html(5).contains("font-size"));
        savedAndReadBackTheSame();
    }

    @Test
    public void stylesSetOnLaterTextFirstAndPastedColorsAreSavedOnce() {
        openEditor("restyler", "1");
        PrefUtils.putBoolean(a, "read_tutorial_text_style", true);
        // Positions: "Red" is 0 to 3, "and" 4 to 7, "large" 8 to 13, "and" 14 to 17 and "small "
        // 18 to 24.
        type(3, "Red and large and small ");
        // Each colour and size goes on text before the one set ahead of it.
        focus(3, 18, 23);
        click(R.id.article_imgbtn_caption);
        click(R.id.article_btn_tab_size_or_color);
        click(R.id.article_btn_font_red);
        focus(3, 8, 13);
        click(R.id.article_btn_font_large);
        focus(3, 0, 3);
        click(R.id.article_btn_font_orange);
        focus(3, 4, 7);
        click(R.id.article_btn_font_middle);
        // The round trip here checks that styles applied right to left are saved and read back
        // unchanged.
        savedAndReadBackTheSame();
        // A size from inside the earlier run "and" into the later "large" trims both of them.
        focus(3, 5, 10);
        // Medium covered "and" (4 to 7) and large covered "large" (8 to 13). Small on 5 to 10 cuts
        // them to "a" at 1.30em and "rge" at 1.50em, and "nd la" has no size.
        click(R.id.article_btn_font_small);
        assertTrue(html(3).contains("<span style=\"font-size:1.30em;\">a</span>nd la<span style=\"font-size:1.50em;\">rge</span> and "));

        // Text pasted from a web page keeps its own colour: into the green, and at the end.
        focus(3, 2, 10);
        click(R.id.article_btn_font_green);
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newHtmlText("quote", "blue ", "<font color=\"#0000FF\">blue</font> "));
        // The first paste goes in at position 8, inside the green run set on 2 to 10. After it the
        // text is 29 characters long, so the second paste at 29 lands at the very end.
        focus(3, 8, 8).onTextContextMenuItem(android.R.id.paste);
        clipboard.setPrimaryClip(ClipData.newHtmlText("quote", "blue", "<font color=\"#0000FF\">blue</font>"));
        focus(3, 29, 29).onTextContextMenuItem(android.R.id.paste);
        click(R.id.article_btn_save_draft);
        // Waits until the entry stored on the server includes the pasted word, which means the
        // draft update has arrived.
        Host.runUntil("the update", () -> entry().get("content").getAsString().contains("blue"));
        // The stored JSON must hold "blue" as its own item with a colour field of 0.
        assertTrue(entry().get("content").getAsString().contains("\"content\":\"blue\",\"color\":0"));
        Entry saved = ArticleApi.getInstance().editData(editor().getEditData().getId()).toBlocking().value();
        // Read back as plain text, the row holds both pasted words exactly once.
        assertEquals("Red and blue large and small blue",
                ArticleEditDataConverter.fromEntry(a, saved).getContent().get(3).getText().toString());
    }

    @Test
    public void registerRenameAndDeleteEvents() {
        openEditor("organiser", "1");
        open(row(1), EventFragment.class);
        open(R.id.event_btn_register_tag, RegisterEventFragment.class);
        EditText name = (EditText) view(R.id.register_event_edit_event);
        name.setText("Spring");
        int[] warnings = {R.string.toast_cannot_include_in_sharp_to_event,
            R.string.toast_cannot_include_in_space_to_event, R.string.toast_cannot_include_in_new_line_to_event};
        // Appends '#', ' ' and '\n' in turn. Each is refused with its own toast, so the name stays
        // "Spring".
        for (int i = 0; i < 3; i++) {
            name.getText().append("# \n".charAt(i));
            assertEquals(str(warnings[i]), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("Spring", name.getText().toString());
        // A 31-character name leaves a count of 30 - 31 = -1 and disables the register button.
        name.setText("Spring0123456789012345678901234");
        assertEquals("-1", label(R.id.register_event_txt_possible_input_count));
        assertFalse(view(R.id.register_event_btn_register).isEnabled());
        name.setText("SpringCup");
        click(R.id.register_event_btn_register);
        waitForEvent("SpringCup");

        // Renaming and deleting go through the action sheet opened by the edit button on the first
        // event card.
        click(item(R.id.event_recycler, 0).findViewById(R.id.event_btn_edit_tag));
        open(sheet(R.id.edit_event_btn_edit), RegisterEventFragment.class);
        ((EditText) view(R.id.register_event_edit_event)).setText("SummerCup");
        click(R.id.register_event_btn_register);
        waitForEvent("SummerCup");

        click(item(R.id.event_recycler, 0).findViewById(R.id.event_btn_edit_tag));
        click(sheet(R.id.edit_event_btn_delete));
        expectAlert(R.string.dlg_msg_confirm_delete_event);
        RecyclerView events = (RecyclerView) view(R.id.event_recycler);
        // Deletion finishes later, so this waits for the list to empty.
        Host.runUntil("the deletion", () -> events.getAdapter().getItemCount() == 0);
    }

    @Test
    public void previewSavesUploadsAndShowsThePreviewPage() {
        openEditor("previewer", "2");
        type(0, "Garden notes");
        tagEvent("Weekly");
        open(R.id.article_btn_preview, PreviewFragment.class);
        // Preview first saves the article, since its URL uses the entry id, and then loads the
        // server's preview page for that id.
        assertEquals(Host.server().getBaseUrl() + "entries/" + editor().getEditData().getId() + "/preview.html",
                shadowOf((WebView) view(R.id.preview_webview)).getLastLoadedUrl());
    }

    @Test
    public void publishThenUpdate() {
        openEditor("publisher", "1");
        type(0, "Dragon diary");
        tagEvent("SpringCup");
        menu(R.id.action_article_next);
        waitFor(SettingPublicationFragment.class);
        open(R.id.setting_publication_linear_publication, SelectPublicationFragment.class);
        click(R.id.select_publication_linear_private);
        back();
        open(R.id.setting_publication_linear_comment, SelectCommentFragment.class);
        click(R.id.select_comment_linear_disallow);
        back();
        waitFor(SettingPublicationFragment.class);
        assertEquals(str(R.string.txt_publish_in_private), label(R.id.setting_publication_txt_publication));
        open(R.id.setting_publication_btn_post, SettingShareFragment.class);
        // Private publication is stored as status 1, and disallowed comments as comments_flag 0.
        assertEquals(1, entry().get("status").getAsInt());
        assertEquals(0, entry().get("comments_flag").getAsInt());

        // Edited again from Top, it keeps its publication and is updated.
        back();
        waitFor(TopFragment.class);
        editFromTop();
        type(3, "Updated");
        menu(R.id.action_article_next);
        waitFor(SettingPublicationFragment.class);
        // For an article that is already published the post button reads as update, and the
        // private setting carries over.
        assertEquals(str(R.string.btn_update), label(R.id.setting_publication_btn_post));
        assertEquals(str(R.string.txt_publish_in_private), label(R.id.setting_publication_txt_publication));
        open(R.id.setting_publication_btn_post, SettingShareFragment.class);
        assertEquals(1, entry().get("status").getAsInt());
        assertTrue(entry().get("content").getAsString().contains("Updated"));
    }

    @Test
    public void autoSaveEveryFiveMinutes() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler timer now runs on this clock, so the auto-save fires only
        // when the test advances it.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        try {
            openEditor("autosaver", "2");
            fiveMinutes(clock);
            // An auto-save of an empty article raises the same alert as a manual save.
            expectAlert(R.string.dlg_msg_input_title_or_body, R.string.dlg_msg_select_event);
            type(0, "Garden notes");
            type(2, "Bloom time");
            tagEvent("Weekly");
            fiveMinutes(clock);
            Host.runUntil("the auto-save toast",
                    () -> "記事を自動保存しました".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(entry().get("content").getAsString().contains("Bloom time"));
        } finally {
            // Restores the real schedulers even when the test fails, so later tests do not run on
            // this clock.
            RxJavaHooks.reset();
        }
    }

    @Test
    public void crashSavesTheArticleBeingEdited() throws Exception {
        // The host's stand-in for Android's own crash handler does not end the app.
        openEditor("crasher", "2");
        type(0, "Lost and found");
        tagEvent("Weekly");
        // The exception goes uncaught on a background thread, which hands it to the default
        // handler. join makes sure that has happened before the wait.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("crash");
        });
        worker.start();
        worker.join();
        String me = PrefUtils.getString(a, "user_id", null);
        // The crash has saved the article when the user's list for game "2" holds one entry.
        Host.runUntil("the draft",
                () -> ArticleApi.getInstance().articleList(me, "2", "", 1).toBlocking().value().size() == 1);
    }

    /** EntryJsonConverter and ArticleEditDataConverter keep what the editor wrote, through the server. */
    private void savedAndReadBackTheSame() {
        // A save without an event is refused with an alert, so one is tagged first.
        tagEvent("Tag");
        click(R.id.article_btn_save_draft);
        // The id is set only after the save reaches the server.
        Host.runUntil("the draft", () -> editor().getEditData().getId() != null);
        Entry saved = ArticleApi.getInstance().editData(editor().getEditData().getId()).toBlocking().value();
        assertEquals(describe(editor().getEditData()), describe(ArticleEditDataConverter.fromEntry(a, saved)));
    }

    private void editFromTop() {
        open(item(R.id.top_recycler, 0).findViewById(R.id.top_linear_edit), ArticleFragment.class);
        // The article's data loads after the screen opens, so this waits for it.
        Host.runUntil("the article", () -> editor().getEditData() != null);
    }

    /** A fresh user, signed in by the app at launch, opens the editor with Top's post button. */
    private void openEditor(String name, String gameId) {
        a = Host.launchSignedIn(Host.server().signUp(name, "Passw0rd"), "Passw0rd", gameId);
        // Android reports the focused view as the activity's current focus; Robolectric needs telling.
        a.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalFocusChangeListener((was, now) -> shadowOf(a).setCurrentFocus(now));
        // Gives Top time to load before its post button is tapped.
        idle(1000);
        open(R.id.main_fab_post, ArticleFragment.class);
    }

    private void tagEvent(String name) {
        open(row(1), EventFragment.class);
        open(R.id.event_btn_register_tag, RegisterEventFragment.class);
        ((EditText) view(R.id.register_event_edit_event)).setText(name);
        click(R.id.register_event_btn_register);
        waitForEvent(name);
        // Selects the newly registered event, then completes back to the editor.
        click(item(R.id.event_recycler, 0));
        open(R.id.event_btn_complete, ArticleFragment.class);
    }

    private void waitForEvent(String name) {
        waitFor(EventFragment.class);
        EventAdapter events = (EventAdapter) ((RecyclerView) view(R.id.event_recycler)).getAdapter();
        // Registration finishes later, so this waits until the list holds exactly the one event
        // with this tag. That assumes the user has no other events.
        Host.runUntil(name, () -> events.getItemCount() == 1 && name.equals(events.getEvents().get(0).getTag()));
    }

    /**
     * Lets the auto-save interval pass on its own thread, as the computation scheduler would; the
     * save waits for the main thread, so the tick itself commits no alert.
     */
    private void fiveMinutes(TestScheduler clock) throws InterruptedException {
        Thread tick = new Thread(() -> clock.advanceTimeBy(5, TimeUnit.MINUTES));
        tick.start();
        tick.join();
        // Runs pending transactions first, so an alert committed by the tick would be seen. Idling
        // afterwards lets the queued save run.
        a.getSupportFragmentManager().executePendingTransactions();
        assertNull(dialog("dialog_alert"));
        idle(1000);
    }

    private static void idle(long ms) {
        // The main looper is paused, so this advances its clock by ms and runs everything due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    /** Taps a view, then lets the app's 800 ms click limit pass. */
    private void click(View view) {
        view.performClick();
        idle(1000);
    }

    private void click(int id) {
        click(view(id));
    }

    private void open(int id, Class<? extends Fragment> screen) {
        open(view(id), screen);
    }

    private void open(View view, Class<? extends Fragment> screen) {
        click(view);
        waitFor(screen);
    }

    private void menu(int id) {
        shadowOf(a).clickMenuItem(id);
        idle(1000);
    }

    private void back() {
        a.onBackPressed();
        idle(1000);
    }

    private void waitFor(Class<? extends Fragment> screen) {
        Host.await(a, screen);
        idle(1000);
    }

    private View item(int listId, int position) {
        RecyclerView list = (RecyclerView) view(listId);
        // Scrolls and idles so the row is bound. findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, and the next line would then throw.
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View row(int position) {
        return item(R.id.article_recycler, position);
    }

    /** A tap: the cursor or a selection in a row, which takes the focus. */
    private EditText focus(int row, int start, int end) {
        EditText edit = (EditText) row(row).findViewById(R.id.article_edit_text);
        // The selection is set before the focus request, as a tap would place it.
        edit.setSelection(start, end);
        edit.requestFocus();
        idle(100);
        return edit;
    }

    private void type(int row, String text) {
        // Replaces the row's whole text. The idle gives the editor time to split blank lines into
        // new rows.
        focus(row, 0, 0).setText(text);
        idle(500);
    }

    /** Delete from the soft keyboard with the cursor at the start of the row. */
    private void delete(int row) {
        // Sends DEL through the input connection, as a soft keyboard does, rather than as a key
        // dispatched to the view.
        focus(row, 0, 0).onCreateInputConnection(new EditorInfo())
                .sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        idle(1000);
    }

    private JsonObject entry() {
        return Host.server().getEntry(editor().getEditData().getId());
    }

    private ArticleFragment editor() {
        return (ArticleFragment) a.getSupportFragmentManager().findFragmentByTag("ArticleFragment");
    }

    private List<ArticleEditContent> rows() {
        return editor().getEditData().getContent();
    }

    private String texts() {
        StringBuilder s = new StringBuilder();
        for (ArticleEditContent row : rows()) {
            // Writes "[" before the first row and ", " before each later one, and null text prints
            // as "null". Rows "A" and null give "[A, null]".
            s.append(s.length() == 0 ? "[" : ", ").append(row.getText());
        }
        return s.append(']').toString();
    }

    private String html(int row) {
        return Html.toHtml(rows().get(row).getText());
    }

    private static String describe(ArticleEditData data) {
        // Joins id, user, game, status and comments flag, then for each row its type, play style,
        // event tag and its text as HTML, or a newline when the text is null. Two articles match
        // only when all of these agree.
        StringBuilder s = new StringBuilder(data.getId() + data.getUserId() + data.getGameId() + data.getStatus()
                + data.getCommentsFlg());
        for (ArticleEditContent row : data.getContent()) {
            s.append(row.getDataType()).append(row.getPlayStyle())
                    .append(row.getEvent() == null ? "" : row.getEvent().getTag())
                    .append(row.getText() == null ? "\n" : Html.toHtml(row.getText()));
        }
        return s.toString();
    }

    private String label(int id) {
        return label(a.getWindow().getDecorView(), id);
    }

    private static String label(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private View sheet(int id) {
        // Looks up the button in the dialog of the action sheet tagged "dialog_action_sheet".
        return dialog("dialog_action_sheet").getDialog().findViewById(id);
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Checks the alert on screen shows these messages, one a line, and answers yes. */
    private void expectAlert(int... messages) {
        StringBuilder text = new StringBuilder();
        for (int id : messages) {
            // Joins the messages with line breaks, so two ids give "first\nsecond", which must
            // equal the alert's "message" argument.
            text.append(text.length() > 0 ? "\n" : "").append(str(id));
        }
        DialogFragment alert = dialog("dialog_alert");
        assertTrue(alert.getDialog().isShowing());
        assertEquals(text.toString(), alert.getArguments().getString("message"));
        ((AlertDialog) alert.getDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle(1000);
    }

    private static String str(int id) {
        return Host.context().getString(id);
    }
}
