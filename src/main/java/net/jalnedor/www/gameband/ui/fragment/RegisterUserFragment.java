/*
 * Runs the sign-up screen: a shared TextWatcher on the nickname, password and retype fields
 * recomputes the character counters and enables the next button only when each field reaches its
 * minimum length. On click, the password is checked against a pattern and against the retyped
 * value before UserApi.signUp is called. On success it stores the returned user id, nickname and
 * login id plus the entered password in preferences, then registers a saved push endpoint if there
 * is one. Whether that endpoint call is made, succeeds or fails, it ends by replacing the back
 * stack with the game selection screen. The error dialog controller is subscribed only between
 * onResume and onPause.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.EnvironmentApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.SignUp;
import net.jalnedor.www.gameband.network.entity.SignUpUser;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.LogUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * 会員登録画面Fragment
 */
public class RegisterUserFragment extends BaseFragment implements View.OnClickListener {

  /**
   * Used only as the log tag when endpoint registration fails.
   */
  private static final String TAG = RegisterUserFragment.class.getSimpleName();

  /** 入力可能な最小文字数(ニックネーム) */
  private static final int LIMIT_COUNT_INPUT_NICKNAME = 2;
  /** 入力可能な最小文字数(パスワード) */
  private static final int LIMIT_COUNT_INPUT_PASSWORD = 1;

  /**
   * signUp starts registration and addEndpoint links the push endpoint to the new user id.
   */
  private final UserApi mUserApi = UserApi.getInstance();
  private final EnvironmentApi mEnvironmentApi = EnvironmentApi.getInstance();

  /**
   * setLimitInputCount dereferences this, so it is assigned before the explicit call at the end of
   * onActivityCreated.
   */
  private Button mNextBtn;

  private ErrorDialogController mErrorDialogController;
  /**
   * Starts as an empty subscription so the field is never null before onResume replaces it.
   */
  private Subscription mSubscription = Subscriptions.empty();

  public static RegisterUserFragment newInstance() {
    return new RegisterUserFragment();
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    return inflater.inflate(R.layout.fragment_register_user, container, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    getMainActivity().setEnableSwipeNavigationDrawer(false);

    // ヘッダ部の設定
    getMainActivity().showNavigationBar(true);
    getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_WHITE);
    getMainActivity().setupNavigationTitle(R.string.title_register_user);
    getMainActivity().showPostButton(false);

    // Created here, before onResume runs, because onResume subscribes it.
    mErrorDialogController = new ErrorDialogController(getActivity());

    // ニックネーム入力完了時の処理
    TextWatcher textChangeListener = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Any edit in any of the three fields rechecks the button state and recolors both
        // counters.
        setLimitInputCount();
      }
    };
    EditText nicknameEdit = getView(R.id.register_user_edit_nickname);
    nicknameEdit.addTextChangedListener(textChangeListener);
    final TextView nicknameLimitTxt = getView(R.id.register_user_txt_nickname_limit);
    nicknameLimitTxt.setText(String.valueOf(nicknameEdit.getText().length()));

    // パスワード入力完了時の処理
    EditText passwordEdit = getView(R.id.register_user_edit_password);
    passwordEdit.addTextChangedListener(textChangeListener);
    final TextView passwordLimitTxt = getView(R.id.register_user_txt_password_limit);
    passwordLimitTxt.setText(String.valueOf(passwordEdit.getText().length()));
    EditText retypePasswordEdit = getView(R.id.register_user_edit_retype_password);
    // The retype field has no counter, but its length still counts toward enabling the button.
    retypePasswordEdit.addTextChangedListener(textChangeListener);

    // 次に進むボタンの設定
    mNextBtn = getView(R.id.register_user_btn_next);
    mNextBtn.setOnClickListener(this);

    // 文字数制限
    setLimitInputCount();
  }

  @Override
  public void onResume() {
    super.onResume();

    // The returned Subscription is kept so onPause can release it.
    mSubscription = mErrorDialogController.subscribe();
  }

  @Override
  public void onPause() {
    // Released before super.onPause so the controller stays subscribed only while the fragment is
    // resumed.
    mSubscription.unsubscribe();

    super.onPause();
  }

  @Override
  public void onClick(View view) {
    // 無限クリック対策
    if (getMainActivity().isClickEventLimit()) {
      // Taps are dropped while the activity's click limit is active; otherwise a new limit is
      // started before handling the tap.
      return;
    }
    getMainActivity().startClickEventLimit();

    switch (view.getId()) {
      case R.id.register_user_btn_next:

        // 入力値取得
        String nickname = ((EditText) getView(R.id.register_user_edit_nickname)).getText().toString();
        String password = ((EditText) getView(R.id.register_user_edit_password)).getText().toString();
        // Values are read from the views at click time, not from the counts cached by
        // setLimitInputCount.
        String retypePassword = ((EditText) getView(R.id.register_user_edit_retype_password)).getText()
            .toString();

        // 値入力チェック
        if (checkInputValues(password, retypePassword)) {
          // The nickname is not validated here; its minimum of 2 characters is enforced only
          // through the disabled button.
          registerAccount(nickname, password, retypePassword);
        }
        break;
    }
  }

  /**
   * 文字数制限
   */
  private void setLimitInputCount() {
    EditText nicknameEdit = getView(R.id.register_user_edit_nickname);
    EditText passwordEdit = getView(R.id.register_user_edit_password);
    EditText retypePasswordEdit = getView(R.id.register_user_edit_retype_password);

    int inputNicknameCount = nicknameEdit.getText().length(); // 入力したニックネームの文字数
    int inputPasswordCount = passwordEdit.getText().length(); // 入力したパスワードの文字数
    int inputRetypePasswordCount = retypePasswordEdit.getText().length(); // 入力した再入力パスワードの文字数

    // For example, nickname "ab", password "x" and retype "y" enable the button (2, 1 and 1
    // characters), and checkInputValues then rejects the password on click.
    if (inputNicknameCount >= LIMIT_COUNT_INPUT_NICKNAME
        && inputPasswordCount >= LIMIT_COUNT_INPUT_PASSWORD
        && inputRetypePasswordCount >= LIMIT_COUNT_INPUT_PASSWORD) {
      // 制限文字数を超えている場合はボタン有効
      mNextBtn.setEnabled(true);
    } else {
      // 制限文字数を超えていない場合はボタン無効
      mNextBtn.setEnabled(false);
    }

    final TextView nicknameLimitTxt = getView(R.id.register_user_txt_nickname_limit);
    final TextView passwordLimitTxt = getView(R.id.register_user_txt_password_limit);
    nicknameLimitTxt.setText(String.valueOf(inputNicknameCount));
    passwordLimitTxt.setText(String.valueOf(inputPasswordCount));

    // Colors are resolved on each call through the fragment's context.
    int redColor = ContextCompat.getColor(getContext(), R.color.red_mango_spice);
    int grayColor = ContextCompat.getColor(getContext(), R.color.gray_75);

    if (inputNicknameCount < LIMIT_COUNT_INPUT_NICKNAME) {
      nicknameLimitTxt.setTextColor(redColor);
    } else {
      nicknameLimitTxt.setTextColor(grayColor);
    }

    // This gives 1 * 8 = 8, the same minimum as {8,} in the validation pattern. A 5-character
    // password therefore enables the button, but its counter stays red.
    int minPasswordLength = LIMIT_COUNT_INPUT_PASSWORD * 8;

    if (inputPasswordCount < minPasswordLength) {
      passwordLimitTxt.setTextColor(redColor);
    } else {
      passwordLimitTxt.setTextColor(grayColor);
    }
  }

  /**
   * パスワードの値入力チェック
   */
  private boolean checkInputValues(String password, String retypePassword) {
    // The pattern is checked before equality, so only the first failure shows a dialog.
    boolean isValid;
    // パスワードのバリデーション（英大文字・英小文字・数字の3種類を使用必須、ハイフン/アンダースコア/@使用可）
    String pattern = "^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])[0-9a-zA-Z\\@\\-\\_]{8,}$";
    // The lookaheads require at least one digit, one lowercase and one uppercase letter; only
    // letters, digits, @, - and _ are allowed, with at least 8 characters. For example, "Abc12345"
    // passes, "abc12345" fails for lacking an uppercase letter, and "Abc1234" fails at 7
    // characters.
    if (!password.matches(pattern)) {
      showErrorDialog(getString(R.string.dlg_err_msg_validate_password));
      isValid = false;
    } else if (!password.equals(retypePassword)) {
      // 入力値不一致
      showErrorDialog(getString(R.string.dlg_err_msg_mismatch_password));
      isValid = false;
    } else {
      isValid = true;
    }
    return isValid;
  }

  /**
   * 会員登録
   */
  private void registerAccount(final String nickname, final String password, final String retypePassword) {

    // The retyped password is sent as well. Results are observed on the main thread so the view
    // checks and the later fragment transaction run there.
    mUserApi.signUp(nickname, password, retypePassword)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((SignUp signUp) -> {
          // If the view is already destroyed when the response arrives, nothing is stored and no
          // navigation happens.
          if (getView() != null) {
            SignUpUser signUpUser = signUp.user;
            PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_USER_ID, signUpUser.userId); // user_id
            PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_NICK_NAME, signUpUser.nickname); // ニックネーム
            PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_LOGIN_ID, signUpUser.login); // ログインID
            // The stored password is the locally entered value; the response's user object
            // supplies only the other three values.
            PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_USER_PASSWORD, password); // パスワード

            // PushNotification で使用するEndPointを登録
            registerEndPoint(signUpUser.userId);
          }
        }, throwable -> {
          // The error is passed to the controller as a NetworkException for its network dialog. If
          // the message is non-empty, it is shown as well, so two dialogs can appear.
          mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);

          // error
          if (!TextUtils.isEmpty(throwable.getMessage())) {
            showErrorDialog(throwable.getMessage());
          }
        });
  }

  /**
   * PushNotification で使用するEndPointを登録
   */
  private void registerEndPoint(String userId) {
    // A missing key yields the "" default, which takes the branch that goes straight to the next
    // screen.
    String endPoint = PrefUtils.getString(getContext(), PrefConstant.SP_KEY_ENDPOINT_ARN, "");
    if (!TextUtils.isEmpty(endPoint)) {
      mEnvironmentApi.addEndpoint(userId, endPoint)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe((Response response) -> {
            // The response body is ignored; only completion matters.
            goToNextScreen();
          }, throwable -> {
            // A failure is only logged, since the account is already stored and the flow continues
            // the same way.
            LogUtils.i(TAG, "It Failed to register the EndPoint.");
            goToNextScreen();
          });
    } else {
      // EndPoint未取得の場合も次画面へ
      goToNextScreen();
    }
  }

  /**
   * 次画面へにスクリーン遷移.
   */
  private void goToNextScreen() {
    // This guards against the view being gone when an asynchronous callback fires. Clearing the
    // back stack keeps back presses from returning to registration.
    if (getView() != null) {
      // ゲームバンド選択画面へ
      getMainActivity().replaceFragmentAfterClearingBackStack(SelectGameFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
  }

}
