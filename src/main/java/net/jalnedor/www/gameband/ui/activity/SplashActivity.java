/*
 * Runs the launch screen: it fades in the logo, deletes stored articles (and all preferences when
 * the installed version code is below 8), asks the server whether this version is current, then
 * tries a login with the saved id and password. The version check leads to login, either directly
 * or through the update dialog's close button. The login outcome, together with the tutorial, user
 * id and game id preferences, picks a NEXT_* value. That value is posted to the handler with a
 * 2000 ms delay, and the runnable then starts MainActivity at the matching screen and finishes
 * this activity.
 */
package net.jalnedor.www.gameband.ui.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import it.partytrack.sdk.Track;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.VersionApi;
import net.jalnedor.www.gameband.network.entity.LoginAccountId;
import net.jalnedor.www.gameband.ui.fragment.UtilDialogFragment;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * Targets chosen by goToNextScreen and turned into MainActivity extras by endAnimation.
     */
    private final int NEXT_TUTORIAL = 0;
    private final int NEXT_LOGIN = 1;
    private final int NEXT_SELECT_GAME = 2;
    private final int NEXT_HOME = 3;
    private ErrorDialogController mErrorDialogController;
    /**
     * Main-thread handler holding the delayed SplashHandler; onDestroy removes all of its
     * callbacks so MainActivity is not started after this activity is gone.
     */
    private final Handler mHandler = new Handler();
    private final VersionApi mVersionApi = VersionApi.getInstance();
    private final UserApi mUserApi = UserApi.getInstance();
    /**
     * Replaced on each onResume and released on the matching onPause, so the error dialog
     * controller only listens while this activity is in the foreground.
     */
    private Subscription mErrorDialogSubscription = Subscriptions.empty();
    /**
     * Holds the version check and login calls, including the new call each retry adds;
     * unsubscribing in onDestroy drops any result that arrives later.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        Track.start(this, getResources().getInteger(R.integer.party_track_app_id), getString(R.string.party_track_app_key));
        mErrorDialogController = new ErrorDialogController(this);
        setSplashAnimation();
        initData();
        checkVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mErrorDialogSubscription = mErrorDialogController.subscribe();
    }

    @Override
    protected void onPause() {
        mErrorDialogSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The version check, the login and the delayed start end with this instance; a recreated
        // one starts them again from onCreate.
        mSubscription.unsubscribe();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    private void setSplashAnimation() {
        // Fades the logo from invisible to opaque over 1500 ms after a 300 ms offset; if the
        // layout has no logo view, the animation is skipped.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setStartOffset(300);
        anim.setDuration(1500);
        View logoView = findViewById(R.id.splash_img_logo);
        if (logoView != null) {
            logoView.startAnimation(anim);
        }
    }

    private void initData() {
        PackageManager pm = getPackageManager();

        // Stays -1 when the package lookup fails, which is also below 8 and so clears the
        // preferences.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: a version code of 7 clears every stored preference, including the saved login
        // id and the tutorial flag, so goToNextScreen will send the user to the tutorial.
        if (versionCode < 8) {
            PrefUtils.clear(SplashActivity.this);
        }

        // Stored articles are deleted on every launch, whatever the version.
        ArticleDao.deleteAll(this);
    }

    private void checkVersion() {
        // Results are handled on the main thread because they show dialogs and start activities.
        mSubscription.add(mVersionApi.checkVersion()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A resultCode other than 1 or 0 takes neither branch, so no next screen is
                    // scheduled.
                    if (response.resultCode == 1) { // 버전 최신
                        login();
                    } else if (response.resultCode == 0) { // 버전 업데이트 필요
                        // The dialog cannot be cancelled; the close button continues to login,
                        // while the check button only opens the market URL and does not call
                        // login.
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.dlg_title_notice_version_upgrade))
                                .setMessage(response.message)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.dlg_btn_check), (di, which) -> {
                                    Uri uri = Uri.parse(response.marketUrl);
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(i);
                                })
                                .setNegativeButton(getString(R.string.dlg_btn_close), (di, which) -> login())
                                .show();
                    }
                }, throwable -> {
                    // The error is treated as a NetworkException; its message decides whether the
                    // second dialog below is shown.
                    NetworkException error = (NetworkException)throwable;
                    String errorMessage = error.getMessage();
                    // The controller decides whether its own dialog is needed; its retry button
                    // reruns checkVersion and then dismisses.
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(
                            error,
                            R.string.dlg_btn_retry,
                            (di, i) -> {
                                checkVersion();
                                di.dismiss();
                            });

                    // With a non-empty message, a two-button alert is also shown: retry calls
                    // checkVersion again, adding a new subscription, and finish closes the splash
                    // without starting MainActivity.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        UtilDialogFragment fragment = UtilDialogFragment.newInstance(
                                UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                                getString(R.string.dlg_title_error),
                                errorMessage);

                        fragment.setPositiveListener(getString(R.string.dlg_btn_retry), (di, i) -> {
                            fragment.dismiss();
                            checkVersion();
                        });
                        fragment.setNegativeListener(getString(R.string.dlg_btn_finish_app), (di, i) -> {
                            fragment.dismiss();
                            finish();
                        });
                        fragment.show(getSupportFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
                    }
                }));
    }

    private void login() {
        // Both values default to an empty string, so a missing key skips the network call and goes
        // straight to goToNextScreen(false).
        String loginId = PrefUtils.getString(SplashActivity.this, PrefConstant.SP_KEY_LOGIN_ID, "");
        String password = PrefUtils.getString(SplashActivity.this, PrefConstant.SP_KEY_USER_PASSWORD, "");
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(password)) {
            try {
                Gson gson = new Gson();
                // The saved login id may hold JSON for LoginAccountId; on a syntax error the raw
                // string is sent unchanged.
                LoginAccountId accountId = gson.fromJson(loginId, LoginAccountId.class);
                loginId = accountId.getLoginId();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            mSubscription.add(mUserApi.login(loginId, password)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Only an HTTP 201 counts as logged in; any other status or any error
                        // counts as not logged in, and either way a next screen is chosen.
                        goToNextScreen(response.code() == 201);
                    }, throwable -> {
                        goToNextScreen(false);
                    }));
        } else {
            goToNextScreen(false);
        }
    }

    private void goToNextScreen(boolean isLoggedIn) {

        int nextFragment;
        // The checks run in this order and the first match wins. Example: tutorial read, user id
        // and game id stored, but login returned 401, so the first three checks pass and the
        // result is NEXT_LOGIN.
        if (!PrefUtils.getBoolean(this, PrefConstant.SP_KEY_READ_TUTORIAL, false)) {
            nextFragment = NEXT_TUTORIAL;
        } else if (PrefUtils.getString(SplashActivity.this, PrefConstant.SP_KEY_USER_ID, null) == null) {
            nextFragment = NEXT_TUTORIAL;
        } else if (PrefUtils.getString(SplashActivity.this, PrefConstant.SP_KEY_GAME_ID, null) == null) {
            nextFragment = NEXT_SELECT_GAME;
        } else if (!isLoggedIn) {
            nextFragment = NEXT_LOGIN;
        } else {
            nextFragment = NEXT_HOME;
        }
        postDelayed(nextFragment);
    }

    private void postDelayed(int nextScreen) {
        // The 2000 ms are counted from when the login result arrives, not from launch.
        mHandler.postDelayed(new SplashHandler(nextScreen), 2000);
    }

    /**
     * Maps a NEXT_* value to MainActivity's start screen extra; login, like the tutorial, starts
     * at the tutorial. Any other value starts MainActivity with no extra.
     */
    private void endAnimation(int nextScreen) {
        Intent intent = new Intent(this, MainActivity.class);
        switch (nextScreen) {
            case NEXT_TUTORIAL:
                intent.putExtra(MainActivity.INTENT_KEY_ADD_FRAGMENT, MainActivity.ADD_FRAGMENT_TUTORIAL);
                break;
            case NEXT_LOGIN:
                intent.putExtra(MainActivity.INTENT_KEY_ADD_FRAGMENT, MainActivity.ADD_FRAGMENT_TUTORIAL);
                break;
            case NEXT_SELECT_GAME:
                intent.putExtra(MainActivity.INTENT_KEY_ADD_FRAGMENT, MainActivity.ADD_FRAGMENT_SELECT_GAME);
                break;
            case NEXT_HOME:
                intent.putExtra(MainActivity.INTENT_KEY_ADD_FRAGMENT, MainActivity.ADD_FRAGMENT_TOP);
                break;
            default:
                break;
        }
        // The fade transition is applied right after startActivity, and finish removes the splash
        // from the back stack so Back from MainActivity does not return here.
        startActivity(intent);
        overridePendingTransition(R.anim.fragment_fade_in, R.anim.fragment_fade_out);
        finish();
    }

    private class SplashHandler implements Runnable {
        /**
         * Keeps the NEXT_* value chosen at post time so run() can pass it to endAnimation on the
         * main thread.
         */
        private int mNextScreen = -1;

        public SplashHandler(int nextScreen) {
            mNextScreen = nextScreen;
        }

        @Override
        public void run() {
            endAnimation(mNextScreen);
        }
    }
}
