/*
 * Shows an entry's web page in a WebView, either its preview page or its detail page depending on
 * mScreenType. onActivityCreated resolves the mode and entry id from arguments or saved state. It
 * then builds the page URL from the API base URL, sets up the activity's navigation bar and the
 * WebView, and loads the page. A custom WebViewClient serves image and video requests marked
 * status=local straight from device files. onPause stops loading, onDestroyView tears the WebView
 * down, and the options menu is emptied.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Map;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.constant.APPConstant;
import net.jalnedor.www.gameband.ui.activity.MainActivity;

import okhttp3.HttpUrl;

public class PreviewFragment extends BaseFragment {
    private static final String TAG = PreviewFragment.class.getSimpleName();

    private static final String ARG_KEY_SCREEN_TYPE = "screen_type";
    private static final String ARG_KEY_ENTRY_ID = "entry_id";

    /**
     * Only SCREEN_TYPE_DETAIL picks the detail page and title; any other value gives the preview.
     */
    public static final int SCREEN_TYPE_PREVIEW = 0;
    public static final int SCREEN_TYPE_DETAIL  = 1;

    private WebView mWebView;

    @State int mScreenType;
    @State String mEntryId;

    public static PreviewFragment newInstance(int screenType, String entryId) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, screenType);
        bundle.putString(ARG_KEY_ENTRY_ID, entryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mScreenType = getArguments().getInt(ARG_KEY_SCREEN_TYPE);
            // A missing or null entry id becomes an empty string before it is used as a path
            // segment.
            mEntryId    = getArguments().getString(ARG_KEY_ENTRY_ID, "");
        }

        final int titleRes;
        final HttpUrl url;
        // Both URLs take the form base URL, entries segment, entry id, page segment. For entry id
        // 42 the third segment is 42, and the last is the app page segment in detail mode or the
        // preview page segment otherwise.
        if (mScreenType == SCREEN_TYPE_DETAIL) {
            titleRes = R.string.title_article_detail;
            url = HttpUrl.parse(APIConstant.GB_API_BASE_URL).newBuilder()
                            .addPathSegment(APIConstant.GB_API_PATH_SEGMENT_ENTRIES)
                            .addPathSegment(mEntryId)
                            .addPathSegment(APIConstant.GB_API_ENTRIES_APP_HTML)
                            .build();
        } else {
            titleRes = R.string.title_preview;
            url = HttpUrl.parse(APIConstant.GB_API_BASE_URL).newBuilder()
                            .addPathSegment(APIConstant.GB_API_PATH_SEGMENT_ENTRIES)
                            .addPathSegment(mEntryId)
                            .addPathSegment(APIConstant.GB_API_ENTRIES_PREVIEW_HTML)
                            .build();
        }

        // Sets up the shared activity chrome for this screen: no drawer swipe, back-style blue
        // navigation, the chosen title and no post button. setHasOptionsMenu lets
        // onCreateOptionsMenu run.
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(titleRes);
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        mWebView = getView(R.id.preview_webview);
        // Turns on DOM storage and JavaScript, and uses a wide viewport with overview mode so the
        // page is zoomed out to fit its width.
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            // This WebResourceRequest overload is only called from API 21 on, so on older devices
            // no request is intercepted.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final WebResourceRequest request) {
                String urlPathStr = request.getUrl().getPath();
                // Images are served from the device only when the URL's query has status=local.
                // For example, a URL with path /storage/a.png and that query is answered from the
                // file /storage/a.png, while any other status falls through to normal loading.
                if (urlPathStr.endsWith(".jpg") || urlPathStr.endsWith(".jpeg") || urlPathStr.endsWith(".png")) {
                    String status = request.getUrl().getQueryParameter("status");
                    if (!"local".equals(status)) {
                        return super.shouldInterceptRequest(view, request);
                    }
                    // The outer check already guarantees a .jpg, .jpeg or .png ending, so mimeType
                    // is always set to one of the two types.
                    String mimeType = "";
                    if (urlPathStr.endsWith(".jpg") || urlPathStr.endsWith(".jpeg")) {
                        mimeType = "image/jpeg";
                    } else if (urlPathStr.endsWith("png")) {
                        mimeType = "image/png";
                    }
                    try {
                        // No encoding is given, and the body is a stream opened on the file at the
                        // URL's path.
                        return new WebResourceResponse(
                                mimeType,
                                null,
                                new FileInputStream(new File(request.getUrl().getPath()))
                        );
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        // When the file is missing, super receives a request that points at
                        // APPConstant.GB_URL_UPLOADING_IMAGE_ERROR. It otherwise reports the
                        // original request's frame, gesture, method and headers, and is never
                        // marked as a redirect.
                        WebResourceRequest requestImageEror = new WebResourceRequest() {
                            @Override
                            public Uri getUrl() {
                                return Uri.parse(APPConstant.GB_URL_UPLOADING_IMAGE_ERROR);
                            }

                            @Override
                            public boolean isForMainFrame() {
                                return request.isForMainFrame();
                            }

                            @Override
                            public boolean hasGesture() {
                                return request.hasGesture();
                            }

                            @Override
                            public String getMethod() {
                                return request.getMethod();
                            }

                            @Override
                            public Map<String, String> getRequestHeaders() {
                                return request.getRequestHeaders();
                            }

                            @Override
                            public boolean isRedirect() { return false; }
                        };
                        return super.shouldInterceptRequest(view, requestImageEror);
                    }

                } else if (urlPathStr.endsWith(".mp4")) {
                    String status = request.getUrl().getQueryParameter("status");
                    if ("local".equals(status)) {
                        try {
                            return new WebResourceResponse(
                                    "video/mp4",
                                    null,
                                    new FileInputStream(new File(request.getUrl().getPath()))
                            );
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            WebResourceRequest requestVideoError = new WebResourceRequest() {
                                @Override
                                public Uri getUrl() {
                                    return Uri.parse(APPConstant.GB_URL_UPLOADING_IMAGE_ERROR);
                                }

                                @Override
                                public boolean isForMainFrame() {
                                    return request.isForMainFrame();
                                }

                                @Override
                                public boolean hasGesture() {
                                    return request.hasGesture();
                                }

                                @Override
                                public String getMethod() {
                                    return request.getMethod();
                                }

                                @Override
                                public Map<String, String> getRequestHeaders() {
                                    return request.getRequestHeaders();
                                }

                                @Override
                                public boolean isRedirect() { return false; }
                            };
                            return super.shouldInterceptRequest(view, requestVideoError);
                        }
                    }
                }
                // Every other request goes through the default handling unchanged.
                return super.shouldInterceptRequest(view, request);
            }
        });
        mWebView.loadUrl(url.toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any page load still in progress when the screen leaves the foreground; nothing
        // restarts it on resume.
        mWebView.stopLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // History and cache, disk files included, are cleared, the client is detached and children
        // are removed before destroy. The field is then nulled, and the next onActivityCreated
        // looks up the newly inflated WebView.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.destroyDrawingCache();
        mWebView.setWebViewClient(null);
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }


    /*
     * Option Menu
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu == null) {
            return;
        }

        // Removes every item added earlier, so this screen shows no menu items.
        menu.clear();
    }
}
