/*
 * Shows the URL passed to newInstance in a WebView with JavaScript and DOM storage on, under the
 * title that is also passed in. The WebView is created from the layout in onActivityCreated, stops
 * loading in onPause and is torn down and released in onDestroyView, so it exists only while the
 * fragment has a view.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

/**
 * Shows a web page (terms, privacy policy, web profile) under the given title.
 */
public class WebViewFragment extends BaseFragment {
    private static final String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Bundle keys written by newInstance and read in onActivityCreated.
     */
    private static final String ARG_KEY_TITLE = "title";
    private static final String ARG_KEY_URL = "url";

    private WebView mWebView;

    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_TITLE, title);
        bundle.putString(ARG_KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    /**
     * The lint warning is suppressed because JavaScript is deliberately turned on for the loaded
     * pages.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tutorial hides the bar and opens this screen, so it is shown again here.
        getMainActivity().showNavigationBar(true);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(getArguments().getString(ARG_KEY_TITLE));
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        mWebView = getView(R.id.web_view_webview);
        // DOM storage is enabled for pages that use web storage APIs.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getArguments().getString(ARG_KEY_URL));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops any load in progress while the screen is not visible.
        mWebView.stopLoading();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Teardown detaches the client and child views before destroy, and the field is then set
        // to null so the destroyed WebView is not reused.
        mWebView.clearHistory();
        mWebView.setWebViewClient(null);
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu leaves this screen with no option items.
        if (menu != null) {
            menu.clear();
        }
    }
}
