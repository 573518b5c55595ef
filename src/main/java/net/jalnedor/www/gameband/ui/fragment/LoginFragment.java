/*
 * Login screen that pre-fills the login ID from preferences, requires a non-empty password, calls
 * the login API, and on a 201 response stores the user ID, login ID, nickname and password in
 * preferences. The screen type comes from the arguments on first creation and from saved state
 * afterwards. It decides whether a re-login as the same user just pops back, or whether the
 * article database is cleared and the push endpoint registered before the game selection screen
 * replaces the back stack. The error dialog controller is subscribed only between onResume and
 * onPause, and MainActivity's click limiter guards against repeated taps.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import icepick.Icepick;
import icepick.State;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.EnvironmentApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.LoginAccountId;
import net.jalnedor.www.gameband.network.entity.SignUp;
import net.jalnedor.www.gameband.network.entity.SignUpUser;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Screen types passed to newInstance; they change the back-button handling and what happens
     * after a successful login.
     */
    public static final int SCREEN_TYPE_NORMAL = 0;
    public static final int SCREEN_TYPE_RE_AUTHENTICATION = 1;
    public static final int SCREEN_TYPE_AUTH_ERROR_AT_GET_METHOD_API = 2;

    private static final String ARG_KEY_SCREEN_TYPE = "screen_type";
    private static final String ARG_KEY_ERROR_MESSAGE = "error_message";

    private final UserApi mUserApi = UserApi.getInstance();
    private final EnvironmentApi mEnvironmentApi = EnvironmentApi.getInstance();

    /**
     * Both fields are saved and restored by the generated Icepick injector, under their field
     * names.
     */
    @State int mScreenType;
    @State String mErrorMessage;
    private ErrorDialogController mErrorDialogController;
    /**
     * Starts as an empty subscription, so unsubscribing it is harmless before onResume assigns the
     * controller's subscription.
     */
    private Subscription mSubscription = Subscriptions.empty();

    /**
     * The arguments are read only when there is no saved state; after recreation the values come
     * from the saved state instead.
     */
    public static LoginFragment newInstance(int screenType, String errorMessage) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_KEY_SCREEN_TYPE, screenType);
        args.putString(ARG_KEY_ERROR_MESSAGE, errorMessage);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainActivity 初期化
        getMainActivity().setEnableSwipeNavigationDrawer(false); // ナビゲーションをOFFに設定
        getMainActivity().showNavigationBar(true); // NavigationBar 表示
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_WHITE); // NavigationBarの種類 変更
        getMainActivity().setupNavigationTitle(R.string.title_login); // NavigationBarのタイトル変更
        getMainActivity().showPostButton(false); // NavigationBarの投稿ボタン非表示
        setHasOptionsMenu(true);

        // Saved state takes priority over the arguments, so a recreated fragment keeps the values
        // it held rather than the ones it was created with.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mScreenType = getArguments().getInt(ARG_KEY_SCREEN_TYPE, SCREEN_TYPE_NORMAL);
            mErrorMessage = getArguments().getString(ARG_KEY_ERROR_MESSAGE, null);
        }

        mErrorDialogController = new ErrorDialogController(getActivity());

        EditText idEdit = getView(R.id.login_edit_id);
        // The stored login ID may be a JSON LoginAccountId object; if it does not parse, the raw
        // stored string is shown as it is.
        String loginId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_LOGIN_ID, "");
        if (!TextUtils.isEmpty(loginId)) {
            try {
                final Gson gson = new Gson();
                LoginAccountId loginAccountId = gson.fromJson(loginId, LoginAccountId.class);
                loginId = loginAccountId.getLoginId();
            } catch(JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        idEdit.setText(loginId);

        getView(R.id.login_txt_forgot_password).setOnClickListener(this);
        getView(R.id.login_btn_login).setOnClickListener(this);

        // errorの場合のdialog表示
        if (!TextUtils.isEmpty(mErrorMessage)) {
            // BaseFragment shows error dialogs only from onResume on, so the message waits until then.
            getView().post(() -> showErrorDialog(mErrorMessage));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes the error dialog controller only while the fragment is resumed; onPause
        // releases it before the superclass pauses.
        mSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        mSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mScreenType and mErrorMessage through the generated injector so that
        // onActivityCreated can restore them.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) { // option menu削除
            menu.clear();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Only on the auth-error screen: if the entry just below this one on the back stack is
        // named after SettingFragment or ArticleFragment, back goes home. Example: with 3 entries,
        // index 1 is checked. Returning false leaves back handling to the caller.
        if (mScreenType == SCREEN_TYPE_AUTH_ERROR_AT_GET_METHOD_API) {
            int backStackEntryNum = getFragmentManager().getBackStackEntryCount();
            if (backStackEntryNum > 1) {
                FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(backStackEntryNum - 2);
                String entryName = entry.getName();
                if (SettingFragment.class.getSimpleName().equals(entryName) ||
                        ArticleFragment.class.getSimpleName().equals(entryName)) {
                    getMainActivity().backHomeScreen(); //ホーム画面に戻る
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // MainActivity's click limiter is shared: a tap while the limit is active is ignored,
        // otherwise the limit starts before the tap is handled.
        if (getMainActivity().isClickEventLimit()) {
            return;
        } else {
            getMainActivity().startClickEventLimit();
        }
        final int id = v.getId();
        if (id == R.id.login_txt_forgot_password) {

            String strEmail = "support@mail.example";

            // Builds a send intent with a fixed recipient, subject and body to request a password;
            // the message/rfc822 type targets mail apps.
            Intent myIntent = new Intent();
            myIntent.setAction(Intent.ACTION_SEND);

            myIntent.setType("message/rfc822");
            myIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{strEmail});
            myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject_forgot_password));
            myIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body_forgot_password));

            startActivity(myIntent);

        } else if (id == R.id.login_btn_login) {
            // The login ID is not validated here; only the password has to be non-empty.
            final String loginId = ((EditText) getView(R.id.login_edit_id)).getText().toString();
            final String password = ((EditText) getView(R.id.login_edit_password)).getText().toString();

            if (checkInputAccountInfo(password)) {
                login(loginId, password);
            }
        }
    }

    /**
     * Returns false and shows a one-button alert when the password is null or empty; any non-empty
     * password passes.
     */
    private boolean checkInputAccountInfo(String password) {
        boolean result = true;

        if (TextUtils.isEmpty(password)) {

            //Fragment表示にする
            UtilDialogFragment utilDialogFragment = UtilDialogFragment.newInstance(
                    UtilDialogFragment.TYPE_ALERT_ONE_BTN,
                    getString(R.string.dlg_title_error),
                    getString(R.string.dlg_msg_forgot_password));

            utilDialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), null);

            utilDialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);

            result = false;
        }

        return result;
    }

    private void login(String loginId, String password) {
        // The progress dialog stays up until the response or an error arrives; any status other
        // than 201 is treated as a failed login and shown in an alert.
        showProgressDialog();
        // ログインAPI
        mUserApi.login(loginId, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // If the view was destroyed while the request ran, the result is dropped
                    // without touching the UI or the preferences.
                    if (getView() == null) {
                        return;
                    }
                    dismissProgressDialog();
                    if (response.code() == 201) {
                        // Read before the preferences are overwritten, so it still holds the
                        // previously logged-in user's ID for the comparison below.
                        String currentUserId = PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, "");
                        SignUpUser signUpUser = response.body().user;
                        PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_USER_ID, signUpUser.userId); // ユーザID
                        PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_LOGIN_ID, loginId); // ログインID
                        PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_NICK_NAME, signUpUser.nickname); // ニックネーム
                        PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_USER_PASSWORD, password); // パスワード

                        // On re-authentication as the same user, the screen pops back and local
                        // data is kept. A different user, or a normal login, wipes the stored
                        // articles and goes on to endpoint registration. Example: stored ID "a"
                        // and response ID "b" take the delete path.
                        if (mScreenType == SCREEN_TYPE_RE_AUTHENTICATION ||
                                mScreenType == SCREEN_TYPE_AUTH_ERROR_AT_GET_METHOD_API) {
                            if (!currentUserId.equals(signUpUser.userId)) {
                                ArticleDao.deleteAll(getContext()); // データベースを全て削除
                                registerEndPoint(signUpUser.userId);
                            } else {
                                getMainActivity().popBackStack(); // backする
                            }
                        } else {
                            ArticleDao.deleteAll(getContext()); // データベースを全て削除
                            registerEndPoint(signUpUser.userId);
                        }
                    } else {
                        //Fragment表示にする
                        UtilDialogFragment utilDialogFragment = UtilDialogFragment.newInstance(
                                UtilDialogFragment.TYPE_ALERT_ONE_BTN,
                                getString(R.string.dlg_title_login_error),
                                getString(R.string.dlg_err_msg_failure_login));
                        utilDialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), null);
                        utilDialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
                    }
                }, throwable -> {
                    // On a failure the progress dialog is dismissed, the controller gets the error
                    // to handle network problems, and any non-empty message is also shown.
                    dismissProgressDialog();

                    mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showErrorDialog(throwable.getMessage());
                    }
                });
    }


    /**
     * Links the stored push endpoint to the new user ID before moving on. A 401 carrying a message
     * clears the saved password, shows the message and stays on this screen. Every other outcome
     * still proceeds, including success, any other failure and having no stored endpoint.
     */
    private void registerEndPoint(String userId) {
        String endpointArn = PrefUtils.getString(getContext(), PrefConstant.SP_KEY_ENDPOINT_ARN, "");
        if (!TextUtils.isEmpty(endpointArn)){
            mEnvironmentApi.addEndpoint(userId, endpointArn)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        goToNextScreen();
                    }, throwable -> {
                        NetworkException e = (NetworkException) throwable;
                        if (e.getCode() == 401 && !TextUtils.isEmpty(throwable.getMessage())) {
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            showErrorDialog(e.getMessage());
                        } else {
                            goToNextScreen();
                        }
                    });
        } else {
            // endpoint未登録でもログイン後の画面へ進む
            goToNextScreen();
        }
    }

    /**
     * Callbacks can arrive after the fragment is destroyed, so the transition is skipped when the
     * view is gone.
     */
    private void goToNextScreen() {
        if (getView() == null) {
            return;
        }
        // ホーム画面への遷移
        getMainActivity().replaceFragmentAfterClearingBackStack(SelectGameFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
}
