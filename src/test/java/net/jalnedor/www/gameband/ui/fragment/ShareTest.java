/*
 * Robolectric test of sharing an article. A new user writes an article, tags it with a newly
 * registered event, publishes it, and checks the share screen's title, event and its Twitter and
 * LINE intents. It then goes back to Top and checks that the card's share button opens the same
 * texts. The helpers wait for each screen and idle the main looper for one second, so the app's
 * tap guard lets the next click through.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The share job: after publishing an article, and from its card on Top. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void publishedArticleIsSharedToTwitterAndLine() {
        MainActivity main = Host.launchSignedIn(Host.server().signUp("sharer", "Passw0rd"), "Passw0rd", "1");

        // Write an article with a new event and publish it.
        click(main, R.id.main_fab_post);
        // Editor row 0 takes the title, and row 1's attribute area opens the event picker.
        RecyclerView editor = (RecyclerView) await(main, ArticleFragment.class).findViewById(R.id.article_recycler);
        ((EditText) row(editor, 0).findViewById(R.id.article_edit_text)).setText("Boss rush");
        row(editor, 1).findViewById(R.id.article_linear_attribute).performClick();
        await(main, EventFragment.class);
        // Registers a new event tag, then picks it on the event list.
        click(main, R.id.event_btn_register_tag);
        ((EditText) await(main, RegisterEventFragment.class).findViewById(R.id.register_event_edit_event)).setText("Raid");
        click(main, R.id.register_event_btn_register);
        RecyclerView events = (RecyclerView) await(main, EventFragment.class).findViewById(R.id.event_recycler);
        // The list's row 0 must be the new event, since the share screen later shows "Raid".
        Host.runUntil("the events", () -> events.getAdapter() != null && events.getAdapter().getItemCount() > 0);
        row(events, 0).performClick();
        click(main, R.id.event_btn_complete);
        await(main, ArticleFragment.class);
        // The next step is selected on the current fragment with a fake menu item, not through the
        // toolbar.
        Host.content(main).onOptionsItemSelected(new RoboMenuItem(R.id.action_article_next));
        await(main, SettingPublicationFragment.class);
        click(main, R.id.setting_publication_btn_post);

        // Entry URLs are the server's base URL plus "entries/", then the entry id and "/app.html".
        String webUrl = Host.server().getBaseUrl() + "entries/";
        View share = await(main, SettingShareFragment.class);
        assertShares(main, share, webUrl);

        // Back after publishing goes home; the card's share opens the same texts from the local DB.
        main.onBackPressed();
        RecyclerView cards = (RecyclerView) await(main, TopFragment.class).findViewById(R.id.top_recycler);
        // Back from the share screen after publishing clears the back stack and shows Top.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        Host.runUntil("the card", () -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 1);
        // Waits out the tap guard before tapping the card.
        pause();
        row(cards, 0).findViewById(R.id.top_linear_share).performClick();
        assertShares(main, await(main, SettingShareFragment.class), webUrl);
    }

    private static void assertShares(MainActivity main, View share, String webUrl) {
        assertEquals("Boss rush", ((TextView) share.findViewById(R.id.setting_share_txt_title)).getText().toString());
        assertEquals("Raid", ((TextView) share.findViewById(R.id.setting_share_txt_event)).getText().toString());
        click(main, R.id.setting_share_btn_twitter);
        Intent twitter = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        // The Twitter text is the title, a space and the entry URL. The LINE text uses a newline
        // instead and targets the LINE package.
        assertEquals(true, twitter.getStringExtra(Intent.EXTRA_TEXT).matches("Boss rush " + webUrl + "\\d+/app.html"));
        click(main, R.id.setting_share_btn_line);
        Intent line = shadowOf(main).getNextStartedActivity();
        assertEquals("jp.naver.line.android", line.getPackage());
        assertEquals(true, line.getStringExtra(Intent.EXTRA_TEXT).matches("Boss rush\n" + webUrl + "\\d+/app.html"));
    }

    /** Waits for the screen and returns its view. */
    private static View await(MainActivity main, Class<? extends Fragment> screen) {
        Host.await(main, screen);
        // Idles so that a click right after arriving is not swallowed by the tap guard.
        pause();
        return Host.content(main).getView();
    }

    private static View row(RecyclerView list, int position) {
        // Only positions that are laid out have a holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap, after the app's 800 ms guard against double taps. */
    private static void click(MainActivity main, int id) {
        pause();
        // The view is looked up in the whole activity, so the id must be unique on screen.
        main.findViewById(id).performClick();
    }

    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
