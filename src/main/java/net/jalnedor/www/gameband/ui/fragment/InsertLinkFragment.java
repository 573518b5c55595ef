/*
 * Collects a link text and URL and inserts them into the article being written. The insert action
 * reads both fields. An empty URL keeps the screen open with an error dialog. Otherwise a display
 * text is settled, passed with the URL to the article screen found by its tag, and the back stack
 * is popped.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

public class InsertLinkFragment extends BaseFragment {
    private static final String TAG = InsertLinkFragment.class.getSimpleName();

    public static InsertLinkFragment newInstance() {
        return new InsertLinkFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_insert_link, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_insert_link);
        getMainActivity().showPostButton(false);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) menu.clear();

        inflater.inflate(R.menu.insert_link, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            // Only the insert action is handled; other items go straight to the parent handler.
            if (item.getItemId() == R.id.action_insert_link_insert) {
                insertLinkToArticle();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 記事作成画面にリンクURLを挿入
     */
    private void insertLinkToArticle() {
        final String linkTextStr = ((EditText) getView(R.id.insert_link_edit_link_text))
                .getText().toString();
        final String linkUrlStr = ((EditText) getView(R.id.insert_link_edit_link_url))
                .getText().toString();

        // The URL is required and the link text is optional.
        if (!TextUtils.isEmpty(linkUrlStr)) {
            String outLinkText = linkTextStr;
            // An empty link text falls back to the URL. A 40-character URL is cut to its first 29
            // characters and passed through the omit format string, while a URL of 29 characters
            // or fewer is shown whole.
            if (TextUtils.isEmpty(outLinkText)) {
                if (linkUrlStr.length() > 29) {
                    // 長いURLは先頭29文字に省略して表示する
                    outLinkText = String.format(getString(R.string.format_omit_link_text),
                            linkUrlStr.substring(0, 29));
                } else {
                    outLinkText = linkUrlStr;
                }
            }

            final Fragment fragment = getFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
            // If no article screen is found, nothing is inserted but this screen still closes.
            if (fragment != null && fragment instanceof ArticleFragment) {
                final ArticleFragment articleFragment = (ArticleFragment) fragment;
                articleFragment.insertLink(outLinkText, linkUrlStr);
            }
            getMainActivity().popBackStack();
        } else {
            showErrorDialog(getString(R.string.dlg_msg_input_url));
        }
    }
}
