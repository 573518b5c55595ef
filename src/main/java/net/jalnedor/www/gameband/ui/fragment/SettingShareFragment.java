/*
 * Shows an article's short title and event tag with two buttons that send the article's share text
 * as plain text, one to any app that accepts it and one to LINE only. The values come from the
 * fragment arguments: the long newInstance puts them there for the after-post screen, while for
 * the share screen onActivityCreated replaces them with the entry read from the local database by
 * its id. mScreenType also decides where back goes: home after posting, the default behaviour
 * otherwise. Both share buttons run through one onClick guarded by the activity's click limit, and
 * a missing target app ends in an error dialog.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APPConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

/**
 * Share screen of an article, to Twitter and to LINE with the share texts the server made.
 * Screen type 0 is opened right after posting and is given the values; back then goes home.
 * Screen type 1 is opened from an article of the list and reads the values from the local DB.
 */
public class SettingShareFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read in onActivityCreated to pick where the shown values come from, and in onBackPressed to
     * pick where back goes.
     */
    public static final int SCREEN_TYPE_AFTER_POST = 0;
    public static final int SCREEN_TYPE_SHARE = 1;

    /**
     * The short title, event tag and share text keys are filled only by the long newInstance; for
     * a share-type screen they are absent, getString returns null, and the values from the
     * database replace them.
     */
    private static final String ARG_KEY_SCREEN_TYPE = "screen_type";
    private static final String ARG_KEY_ENTRY_ID = "entry_id";
    private static final String ARG_KEY_SHORT_TITLE = "short_title";
    private static final String ARG_KEY_EVENT_TAG = "event_tag";
    private static final String ARG_KEY_TWITTER_SHARE_CONTENT = "twitter_share_content";
    private static final String ARG_KEY_LINE_SHARE_CONTENT = "line_share_content";

    private int mScreenType;
    private String mTwitterShareContent;
    private String mLineShareContent;

    /**
     * Stores only the type and the entry id, which is enough for SCREEN_TYPE_SHARE; with
     * SCREEN_TYPE_AFTER_POST the title, tag and share texts stay null because only the share type
     * reloads them.
     */
    public static SettingShareFragment newInstance(int screenType, String entryId) {
        SettingShareFragment fragment = new SettingShareFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, screenType);
        bundle.putString(ARG_KEY_ENTRY_ID, entryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The caller hands over the whole posted entry; the screen keeps what it shows and shares. */
    public static SettingShareFragment newInstance(int screenType, String entryId, String shortTitle,
                                                   String content, int status, String eventTag,
                                                   String webUrl, String twitterShareContent,
                                                   String lineShareContent) {
        // getArguments returns the Bundle set by the short form, so the extra values go into that
        // same Bundle.
        SettingShareFragment fragment = newInstance(screenType, entryId);
        Bundle bundle = fragment.getArguments();
        bundle.putString(ARG_KEY_SHORT_TITLE, shortTitle);
        bundle.putString(ARG_KEY_EVENT_TAG, eventTag);
        bundle.putString(ARG_KEY_TWITTER_SHARE_CONTENT, twitterShareContent);
        bundle.putString(ARG_KEY_LINE_SHARE_CONTENT, lineShareContent);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_setting_share, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_setting_share);
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        final Bundle args = getArguments();
        // Bundle.getInt returns 0 for a missing key, which is SCREEN_TYPE_AFTER_POST.
        mScreenType = args.getInt(ARG_KEY_SCREEN_TYPE);
        String shortTitle = args.getString(ARG_KEY_SHORT_TITLE);
        String eventTag = args.getString(ARG_KEY_EVENT_TAG);
        mTwitterShareContent = args.getString(ARG_KEY_TWITTER_SHARE_CONTENT);
        mLineShareContent = args.getString(ARG_KEY_LINE_SHARE_CONTENT);

        // For the share type all four values are overwritten, so whatever the arguments held for
        // them is ignored.
        if (mScreenType == SCREEN_TYPE_SHARE) {
            // The list shows only entries stored in the local DB, so the row is there.
            final Entry entry = ArticleDao.getShareSettingEntry(getContext(), args.getString(ARG_KEY_ENTRY_ID));
            shortTitle = entry.getShortTitle();
            eventTag = entry.getEvent().getTag();
            mTwitterShareContent = entry.getTwitterShareContent();
            mLineShareContent = entry.getLineShareContent();
        }

        final TextView titleTxt = getView(R.id.setting_share_txt_title);
        titleTxt.setText(shortTitle);
        final TextView eventTxt = getView(R.id.setting_share_txt_event);
        eventTxt.setText(eventTag);

        // Both buttons go to this fragment's onClick, which tells them apart by view id.
        getView(R.id.setting_share_btn_twitter).setOnClickListener(this);
        getView(R.id.setting_share_btn_line).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        // After posting, the article screens behind this one are done with, so back goes home.
        if (mScreenType == SCREEN_TYPE_AFTER_POST) {
            getMainActivity().backHomeScreen();
            return true;
        }
        // For the share type the base fragment's default back handling applies.
        return super.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves the toolbar with no option items on this screen.
        if (menu != null) {
            menu.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // While the activity's click limit is active, taps are dropped; starting the limit before
        // the intent is sent keeps a quick double tap from opening two share screens.
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();

        final int id = view.getId();
        if (id == R.id.setting_share_btn_twitter) {
            // No package is set, so the system decides which installed app that accepts text/plain
            // takes the Twitter text.
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, mTwitterShareContent);
            startShareActivity(intent);
        } else if (id == R.id.setting_share_btn_line) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // setPackage limits the intent to LINE; if LINE is not installed, startActivity throws
            // ActivityNotFoundException, which startShareActivity catches.
            intent.setPackage(APPConstant.PACKAGE_NAME_LINE);
            intent.putExtra(Intent.EXTRA_TEXT, mLineShareContent);
            startShareActivity(intent);
        }
    }

    /**
     * Shared by both buttons so that a missing target app ends in the same error dialog instead of
     * a crash.
     */
    private void startShareActivity(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app takes the text, e.g. LINE is not installed.
            showErrorDialog(getString(R.string.dlg_msg_share_app_not_found));
        }
    }
}
