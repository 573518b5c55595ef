/*
 * Lets the user change their password using three fields: current, new and retyped. A shared text
 * watcher enables the change button only while all three are non-empty. A click checks the new
 * password's format and the retyped match, then calls the user API. On success, the new password
 * is written to preferences, SettingFragment is flagged to reload user data, and the screen
 * closes. On failure, network errors are routed through ErrorDialogController; a 401 clears the
 * stored password and switches to the login screen in re-authentication mode. A separate link
 * opens an email composer for a forgotten password.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * パスワード編集画面クラス
 *
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A minimum of one character, so the button rule below reduces to "every field non-empty".
     */
    private static final int LIMIT_COUNT_INPUT_VALUES = 1;
    private static final String TAG = ChangePasswordFragment.class.getSimpleName();

    private ErrorDialogController mErrorDialogController;
    private final UserApi mUserApi = UserApi.getInstance();
    /**
     * Starts as an empty subscription so onPause always has an object to unsubscribe. onResume
     * replaces it.
     */
    private Subscription mSubscription = Subscriptions.empty();

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called for the base class's tag registration; its null view is discarded.
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //setup toolbar
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().showNavigationBar(true);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_WHITE);
        getMainActivity().setupNavigationTitle(R.string.title_change_password);
        getMainActivity().showPostButton(false);
        setHasOptionsMenu(true);

        // Created here so that it exists before onResume subscribes to it.
        mErrorDialogController = new ErrorDialogController(getActivity());

        //change botton status listener
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                //Do Nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                //Do Nothing
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                setEnabledChangeButton();
            }
        };

        final EditText passwordEdit = getView(R.id.change_password_edit_configured_password);
        passwordEdit.addTextChangedListener(watcher);
        final EditText newPasswordEdit = getView(R.id.change_password_edit_new_password);
        newPasswordEdit.addTextChangedListener(watcher);
        final EditText retypePasswordEdit = getView(R.id.change_password_edit_retype_password);
        retypePasswordEdit.addTextChangedListener(watcher);

        // Both the forgot-password link and the change button route to onClick.
        getView(R.id.change_password_txt_forgot_password).setOnClickListener(this);
        getView(R.id.change_password_btn_change).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This subscription is separate from the base class's composite and is released in
        // onPause.
        mSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        mSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Removes any items already in the menu, so this screen shows no options in the
            // toolbar.
            menu.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // The activity's click limit is shared across screens: taps are ignored while a limit is
        // active, and each accepted tap starts a new one, which blocks double submission.
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();

        final int id = view.getId();
        if (id == R.id.change_password_txt_forgot_password) {
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // The MIME type for an email message, so the send intent is offered to mail apps.
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject_forgot_password));
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.mail_body_forgot_password));
            startActivity(intent);
        } else if (id == R.id.change_password_btn_change) {
            final String passwordStr = ((EditText) getView(R.id.change_password_edit_configured_password)).getText().toString();
            final String newPasswordStr = ((EditText) getView(R.id.change_password_edit_new_password)).getText().toString();
            final String retypePasswordStr = ((EditText) getView(R.id.change_password_edit_retype_password)).getText().toString();
            // Only the new and retyped values are checked locally. The current password is left
            // for the server to verify.
            if (checkInputPasswordInfo(newPasswordStr, retypePasswordStr)) {
                updatePassword(passwordStr, newPasswordStr, retypePasswordStr);
            }
        }
    }

    /**
     * 変更ボタンの押下可否状態を設定します。
     */
    private void setEnabledChangeButton() {
        final int passwordCount = ((EditText) getView(R.id.change_password_edit_configured_password)).getText().length();
        final int newPasswordCount = ((EditText) getView(R.id.change_password_edit_new_password)).getText().length();
        final int retypePasswordCount = ((EditText) getView(R.id.change_password_edit_retype_password)).getText().length();

        final Button changeBtn = getView(R.id.change_password_btn_change);
        // Example: lengths 3, 0 and 5 leave the button disabled; 3, 1 and 5 enable it.
        if (passwordCount >= LIMIT_COUNT_INPUT_VALUES
                && newPasswordCount >= LIMIT_COUNT_INPUT_VALUES
                && retypePasswordCount >= LIMIT_COUNT_INPUT_VALUES) {
            changeBtn.setEnabled(true);
        } else {
            changeBtn.setEnabled(false);
        }
    }

    /**
     * 入力した変更後のパスワードが半角英字小文字・大文字・数字、の組み合わせ8文字以上かどうかチェックする
     *
     * @param newPasssword   入力した新しいパスワード情報
     * @param retypePassword 再入力したパスワード情報
     * @return パスワードの入力状態(パスワード形式に異常した値が入力されている場合は否称のboolean)
     */
    private boolean checkInputPasswordInfo(final String newPasssword, final String retypePassword) {
        boolean result = true;
        // The lookaheads require at least one digit, one lowercase letter and one uppercase
        // letter. The character class also accepts @, - and _, and the length must be at least 8.
        // "Abc-123x" passes. "password1" fails because it has no uppercase letter, and "Pass w0rd"
        // fails because of the space.
        if (!newPasssword.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[0-9a-zA-Z\\@\\-\\_]{8,}$")) {
            showErrorDialog(getString(R.string.dlg_err_msg_validate_password));
            result = false;
        } else if (!newPasssword.equals(retypePassword)) {
            showErrorDialog(getString(R.string.dlg_err_msg_mismatch_password));
            result = false;
        }
        return result;
    }

    /**
     * ユーザパスワード更新リクエストAPIを呼び出し、ユーザのパスワードを更新する
     *
     * @param beforePassword 現在のパスワード
     * @param newPassword    新しいパスワード
     * @param retypePassword 再入力したパスワード
     */
    private void updatePassword(final String beforePassword, final String newPassword, String retypePassword) {

        // Every path below dismisses this dialog, whether the request succeeds or fails.
        showProgressDialog();
        // Results are delivered on the main thread because both callbacks touch views, preferences
        // and fragments.
        mUserApi.updatePassword(beforePassword, newPassword, retypePassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    //API呼び出し成功で処理するメソッド
                    PrefUtils.putString(getContext(), PrefConstant.SP_KEY_USER_PASSWORD, newPassword);

                    //設定画面のユーザ情報更新フラグを立てる
                    final Fragment fragment = getFragmentManager()
                            .findFragmentByTag(SettingFragment.class.getSimpleName());
                    if (fragment != null && fragment instanceof SettingFragment) {
                        ((SettingFragment) fragment).setIsUpdateUserData(true);
                    }

                    //ProgressDialogを非表示
                    dismissProgressDialog();
                    //パスワード変更画面を閉じる
                    if (getView() != null) {
                        // Pops only if the view still exists, since the response may arrive after
                        // the fragment's view is destroyed.
                        getMainActivity().popBackStack();
                    }
                }, (Throwable throwable) -> {
                    //API呼び出し失敗で処理するメソッド
                    dismissProgressDialog();
                    // This relies on UserApi reporting every failure of this call as a
                    // NetworkException; the code is read from it below.
                    final NetworkException networkException = (NetworkException) throwable;
                    // The controller decides from the exception whether a network-level dialog is
                    // needed. The checks below run regardless of that decision.
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(networkException);

                    if (getView() != null) {
                        // A 401 means the current credentials were rejected. The stored password
                        // is removed and the login screen replaces this one, receiving the
                        // server's message. Other codes show the message only if it is non-empty.
                        if (networkException.getCode() == 401) {
                            //認証エラーの場合、ログインフラグメントへ遷移させる
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            getMainActivity().replaceFragment(LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                        } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                            showErrorDialog(throwable.getMessage());
                        }
                    }
                });
    }

}
