/*
 * Shows the account settings screen as a list driven by SettingAdapter, loads the current user
 * through UserApi when a flag asks for it, and sends only the edited fields back when the save
 * menu item passes the input checks. Taps on cells, the profile image and log-out lead to other
 * screens through MainActivity or to the API. Each user action first checks and then starts the
 * activity's click limit, so a quick second tap is dropped. API answers are handled on the main
 * thread, and the parts that touch the screen run only while the view exists. The error-dialog
 * subscription lives from onResume to onPause, and the user read lives until onDestroyView.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Strings;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APPConstant;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.UserApi;
import net.jalnedor.www.gameband.network.entity.Profile;
import net.jalnedor.www.gameband.network.entity.User;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.SettingAdapter;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.ui.utilty.SettingFragmentItemDecoration;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * アカウント設定画面
 */
public class SettingFragment extends BaseFragment implements SettingAdapter.OnItemClickListener {
    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Shortest account string checkInputValues accepts: "abc12" (5 characters) is rejected,
     * "abc123" (6) passes.
     */
    private static final int MIN_ACCOUNT_STR_COUNT = 6;
    /**
     * A non-empty nickname shorter than this is rejected: "a" fails, "ab" passes, and an empty
     * nickname passes because it is optional.
     */
    private static final int LIMIT_COUNT_INPUT_NINCKNAME = 2;

    /**
     * Starts true so the first view loads the user; setupUserData clears it only on success, so a
     * view rebuilt later keeps the adapter's edited values instead of reloading, while a failed or
     * cancelled read is retried.
     */
    private boolean mIsUpdateUserData = true; // ユーザーデータ更新有無(再取得が必要な場合はtrue)
    /**
     * Adapter and decoration outlive the view: onActivityCreated creates them only when null, so
     * entered values survive when this screen is rebuilt after another screen is popped.
     */
    private SettingAdapter mSettingAdapter;
    private SettingFragmentItemDecoration mItemDecoration;

    private ErrorDialogController mErrorDialogController;

    /**
     * The same UserApi instance serves the user read, the update and the log-out.
     */
    private final UserApi mUserApi = UserApi.getInstance();
    /**
     * Starts as an empty subscription so the unsubscribe in onPause works even before onResume has
     * subscribed.
     */
    private Subscription mSubscription = Subscriptions.empty();
    /**
     * Holds the user read from setupUserData; starting empty lets onDestroyView unsubscribe even
     * when no read was started.
     */
    private Subscription mUserSubscription = Subscriptions.empty();

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    /**
     * Fragmentに関するViewの初期化処理を行う<br/>
     * これ以前にonCreateViewが呼ばれている
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ハンバーガーメニュー無効
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        // タイトルバー
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().setupNavigationTitle(R.string.title_account_settings);
        // 投稿ボタン非表示
        getMainActivity().showPostButton(false);

        // Fragment option-menuを有効にする
        setHasOptionsMenu(true);

        // ネットワークエラーダイアログ生成
        mErrorDialogController = new ErrorDialogController(getActivity());

        // Each call here works on a newly inflated list, so the reused decoration is added once
        // per list.
        RecyclerView recyclerView = getView(R.id.setting_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (mItemDecoration == null) {
            mItemDecoration = new SettingFragmentItemDecoration(getActivity());
        }
        recyclerView.addItemDecoration(mItemDecoration);

        // Reusing the adapter keeps the loaded user and the entered text, so the read below can be
        // skipped when the flag is false.
        if (mSettingAdapter == null) {
            mSettingAdapter = new SettingAdapter(getActivity(), this);
        }
        recyclerView.setAdapter(mSettingAdapter);

        // 再取得が必要な場合のみユーザーデータを取得
        if (isUpdateUserData()) {
            // Runs only while mIsUpdateUserData is true; the answer fills the adapter
            // asynchronously.
            setupUserData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ネットワークエラーダイアログの購読開始
        mSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        // Ends the error-dialog subscription begun in onResume, so dialogs are not shown while the
        // screen is paused.
        mSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A pending read of the user's data is dropped; the next view asks again
        mUserSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // 既存のメニューをクリアしてから設定用メニューを追加
        if (menu != null) {
            // Clears items added by the activity or other fragments so that only the settings menu
            // shows.
            menu.clear();
        }
        inflater.inflate(R.menu.setting, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // While the click limit is active the tap is only passed on to super; otherwise the limit
        // starts for any item, not just save.
        if (getMainActivity().isClickEventLimit()) {
            result = super.onOptionsItemSelected(item);
        } else {
            getMainActivity().startClickEventLimit();
            // Only the save item sends; a failed check has already shown its dialog and nothing is
            // sent.
            if (item.getItemId() == R.id.action_setting_save) {
                // 送信のタイミングで入力値チェック
                if (checkInputValues()) {
                    // ユーザー情報を生成して送信
                    updateUserData();
                }
            }
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * プロフィール画像押下時
     */
    @Override
    public void onClickImage() {
        // Same click-limit guard as the menu; the image picker opens in single selection for the
        // profile image.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            getMainActivity().replaceFragment(SelectImageFragment.newInstance(SelectImageFragment.SELECTION_TYPE_SINGLE, SelectImageFragment.IMAGE_TYPE_PROFILE), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    /**
     * ログアウト操作時
     */
    @Override
    public void onClickLogout() {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            // The stored password gates log-out: with no stored value the default null leads to
            // the dialog asking the user to register a password.
            String password = PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_PASSWORD, null);

            if (password != null) {
                // ローディングダイアログ表示
                showProgressDialog();

                // The log-out is kept even if the screen goes before the answer, so the stored data
                // is removed through the application context
                final Context context = getContext().getApplicationContext();
                // On success seven stored keys and all saved articles are removed, and the screen
                // changes only if the view still exists.
                mUserApi.logout().
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(
                                result -> {
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_GAME_ID);
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_GAME_TITLE);
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_GAME_ABBREVIATION);
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_GAME_ICON_URL);
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_USER_ID);
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_NICK_NAME);
                                    PrefUtils.remove(context, PrefConstant.SP_KEY_USER_PASSWORD);
                                    // 保存済みの記事を全て削除
                                    ArticleDao.deleteAll(context);
                                    // ローディングダイアログ表示を隠す
                                    dismissProgressDialog();
                                    // チュートリアル画面に遷移
                                    if (getView() != null) {
                                        // Swaps to the tutorial screen after the back stack is
                                        // cleared, and only while this fragment still has a view.
                                        getMainActivity().replaceFragmentAfterClearingBackStack(TutorialFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                    }
                                },
                                throwable -> {
                                    // ローディングダイアログ表示を隠す
                                    dismissProgressDialog();
                                    // 必要に応じてネットワークエラーダイアログを表示
                                    mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                                    // The error dialog controller is called first; the message
                                    // dialog follows only when the message is non-empty, so a null
                                    // or empty message adds no dialog.
                                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                                        showErrorDialog(throwable.getMessage());
                                    }
                                });
            } else {
                // パスワードが未登録の場合、アラートを表示
                showErrorDialog(getString(R.string.dlg_msg_required_password_registration));
            }
        }
    }

    @Override
    public void onClickCell(final int cellType) {
        // Same click-limit guard; a cell type not matched below still starts the limit but does
        // nothing.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            switch (cellType) {
                case SettingAdapter.CELL_TYPE_TYPE_PASSWORD:
                    getMainActivity().replaceFragment(ChangePasswordFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                    break;
                case SettingAdapter.CELL_TYPE_AGREEMENT:
                    getMainActivity().replaceFragment(WebViewFragment.newInstance(getString(R.string.title_agreement), APPConstant.GB_URL_TERM_OF_SERVICE), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                    break;
                case SettingAdapter.CELL_TYPE_PRIVACY_POLICY:
                    getMainActivity().replaceFragment(WebViewFragment.newInstance(getString(R.string.title_privacy_policy), APPConstant.GB_URL_PRIVACY_POLICY), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                    break;
                // ACTION_SEND with the message/rfc822 type targets mail apps, with the support
                // address and an inquiry subject filled in.
                case SettingAdapter.CELL_TYPE_CONTACT: {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{APPConstant.GB_MAIL_SUPPORT});
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject_inquiry));
                    startActivity(intent);
                    break;
                }
                case SettingAdapter.CELL_TYPE_PROFILE: {
                    // The stored user id is added as a query parameter to the profile page opened
                    // in the web view.
                    String userId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, null);
                    getMainActivity().replaceFragment(WebViewFragment.newInstance("プロフィール", "https://service.example?user_id=" + userId), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                    break;
                }
            }
        }
    }

    /**
     * ユーザーデータを再取得するか否か
     */
    private boolean isUpdateUserData() {
        return mIsUpdateUserData;
    }

    /**
     * ユーザーデータを取得するか否かを設定する
     *
     * @param isUpdate ユーザーデータを更新するか否か
     */
    public void setIsUpdateUserData(boolean isUpdate) {
        // setupUserData sets false after a successful read; setting true makes the next
        // onActivityCreated load the user again.
        mIsUpdateUserData = isUpdate;
    }

    /**
     * ユーザーデータを取得して表示を切り替える
     */
    private void setupUserData() {
        // Kept in mUserSubscription so onDestroyView can drop a read still pending when the view
        // goes.
        mUserSubscription = mUserApi.user().
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        user -> {
                            // With the view present, the user is stored, the adapter's input
                            // values are initialised again and the list is redrawn; the flag is
                            // cleared only on this path.
                            if (getView() != null) {
                                setIsUpdateUserData(false);
                                mSettingAdapter.setUser(user);
                                mSettingAdapter.initInputData();
                                mSettingAdapter.notifyDataSetChanged();
                            }
                        },
                        throwable -> {
                            // The error is cast to NetworkException, and the error dialog
                            // controller is called whether or not the view exists; only the
                            // navigation and message dialog need the view.
                            NetworkException networkException = (NetworkException) throwable;
                            // 必要に応じてネットワークエラーダイアログを表示
                            mErrorDialogController.showNetworkErrorDialogIfNeeded(networkException);
                            if (getView() != null) {
                                // 401エラーが発生した場合は、ログイン画面へ遷移
                                if (networkException.getCode() == 401) {
                                    // On 401 the stored password is removed before opening the
                                    // login screen with the message, so a later log-out tap shows
                                    // the password registration dialog.
                                    PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                    getMainActivity().replaceFragment(LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_AUTH_ERROR_AT_GET_METHOD_API, throwable.getMessage()), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                } else {
                                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                                        showErrorDialog(throwable.getMessage());
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * 入力値のチェック
     *
     * @return 入力値が問題ない場合に true (問題があった場合は警告ダイアログを表示)
     */
    private boolean checkInputValues() {
        // The account is checked before the nickname and at most one dialog is shown; true only
        // when both pass.
        boolean result = false;
        // アカウントのチェック (必須、アルファベット小文字/大文字/数字のみ、6文字以上)
        if (!TextUtils.isEmpty(mSettingAdapter.getAccountStr()) && isAlphaNumeric(mSettingAdapter.getAccountStr()) && mSettingAdapter.getAccountStr().length() >= MIN_ACCOUNT_STR_COUNT) {
            // nicknameの指定があれば2文字以上かチェック
            if (!TextUtils.isEmpty(mSettingAdapter.getNicknameStr()) && mSettingAdapter.getNicknameStr().length() < LIMIT_COUNT_INPUT_NINCKNAME) {
                // Example: account "player01" passes, then nickname "a" (length 1, less than 2)
                // shows this dialog and returns false.
                showErrorDialog(getString(R.string.dlg_err_msg_validate_nickname));
            } else {
                result = true;
            }
        } else {
            // The account fails when empty, when it has any character other than ASCII letters or
            // digits ("abc_12"), or when shorter than six ("abc12").
            showErrorDialog(getString(R.string.dlg_err_msg_validate_account));
        }
        return result;
    }

    /**
     * アルファベットと数字以外が含まれているかチェック
     *
     * @param str 入力値
     * @return アルファベット and 数字のみであれば true それ以外は false
     */
    private static boolean isAlphaNumeric(String str) {
        // The * lets the empty string match, so emptiness is checked separately by
        // checkInputValues; letters outside a–z and A–Z, such as "é", fail.
        String regex = "^[a-zA-Z0-9]*$";
        return str.matches(regex);
    }

    /**
     * アップデートのユーザー情報生成
     * ※ 変更項目が存在しない場合に null を返す
     *
     * @return アップデートユーザーオブジェクト
     */
    private User createUpdateUserInfo() {
        // Builds a partial User holding the id and only the fields that differ from the loaded
        // user; the flag records whether any field changed.
        boolean isExistUpdateItem = false;
        User user = new User();
        User currentUser = mSettingAdapter.getUser();

        // ユーザーID(必須)
        user.setId(mSettingAdapter.getUser().getId());
        // ニックネーム
        String nicknameStr = mSettingAdapter.getNicknameStr();
        // A null input counts as unchanged; otherwise the field is sent only when not equal to the
        // stored value, so nickname "Ken" over stored "Ken" is left unset.
        if (nicknameStr != null && !nicknameStr.equals(currentUser.getNickname())) {
            user.setNickname(nicknameStr);
            isExistUpdateItem = true;
        }
        // アカウント
        String accountStr = mSettingAdapter.getAccountStr();
        if (accountStr != null && !accountStr.equals(currentUser.getAccount())) {
            user.setAccount(accountStr);
            isExistUpdateItem = true;
        }
        // E-Mail
        String emailStr = mSettingAdapter.getEmailStr();
        if (emailStr != null && !emailStr.equals(currentUser.getEmail())) {
            user.setEmail(emailStr);
            isExistUpdateItem = true;
        }

        // The Profile is attached even when no profile field changed, in which case it holds no
        // set values.
        Profile profile = new Profile();
        // MEMO:プロフィールはNULL許容の為、チェック方法が一部特殊になっている
        // 自己紹介
        String introductionStr = mSettingAdapter.getIntroductionStr();
        // With a stored profile, the introduction is compared as is, so input "" over a stored
        // null counts as a change; without a stored profile only non-empty input counts.
        if (currentUser.getProfile() != null) {
            if (introductionStr != null && !introductionStr.equals(currentUser.getProfile().getIntroduction())) {
                profile.setIntroduction(introductionStr);
                isExistUpdateItem = true;
            }
        } else {
            if (!TextUtils.isEmpty(introductionStr)) {
                profile.setIntroduction(introductionStr);
                isExistUpdateItem = true;
            }
        }
        // Twitter URL
        String twitterUrlStr = mSettingAdapter.getTwitterUrl();
        if (currentUser.getProfile() != null) {
            // nullToEmpty makes an empty field over a stored null URL count as unchanged: input ""
            // equals nullToEmpty(null), so nothing is sent.
            if (twitterUrlStr != null && !twitterUrlStr.equals(Strings.nullToEmpty(currentUser.getProfile().getTwitterUrl()))) {
                profile.setTwitterUrl(twitterUrlStr);
                isExistUpdateItem = true;
            }
        } else {
            if (!TextUtils.isEmpty(twitterUrlStr)) {
                profile.setTwitterUrl(twitterUrlStr);
                isExistUpdateItem = true;
            }
        }
        // YouTube URL
        String youtubeUrlStr = mSettingAdapter.getYoutubeUrl();
        // Same rule as the previous URL: compared after nullToEmpty when a profile exists, sent
        // only if non-empty when none exists.
        if (currentUser.getProfile() != null) {
            if (youtubeUrlStr != null && !youtubeUrlStr.equals(Strings.nullToEmpty(currentUser.getProfile().getYoutubeUrl()))) {
                profile.setYoutubeUrl(youtubeUrlStr);
                isExistUpdateItem = true;
            }
        } else {
            if (!TextUtils.isEmpty(youtubeUrlStr)) {
                profile.setYoutubeUrl(youtubeUrlStr);
                isExistUpdateItem = true;
            }
        }
        // Lobi URL
        String lobiUrlStr = mSettingAdapter.getLobiUrl();
        // Same comparison again for this URL field.
        if (currentUser.getProfile() != null) {
            if (lobiUrlStr != null && !lobiUrlStr.equals(Strings.nullToEmpty(currentUser.getProfile().getLobiUrl()))) {
                profile.setLobiUrl(lobiUrlStr);
                isExistUpdateItem = true;
            }
        } else {
            if (!TextUtils.isEmpty(lobiUrlStr)) {
                profile.setLobiUrl(lobiUrlStr);
                isExistUpdateItem = true;
            }
        }
        // Kamcord URL
        String kamcordUrlStr = mSettingAdapter.getKamcordUrl();
        // Same comparison for the last URL field, the fourth that goes through nullToEmpty.
        if (currentUser.getProfile() != null) {
            if (kamcordUrlStr != null && !kamcordUrlStr.equals(Strings.nullToEmpty(currentUser.getProfile().getKamcordUrl()))) {
                profile.setKamcordUrl(kamcordUrlStr);
                isExistUpdateItem = true;
            }
        } else {
            if (!TextUtils.isEmpty(kamcordUrlStr)) {
                profile.setKamcordUrl(kamcordUrlStr);
                isExistUpdateItem = true;
            }
        }
        user.setProfile(profile);

        // A null result tells updateUserData that nothing changed, and it then only returns to the
        // previous screen.
        if (!isExistUpdateItem) {
            user = null;
        }
        return user;
    }

    /**
     * ユーザー情報保存依頼
     */
    private void updateUserData() {
        // 送信用のユーザーオブジェクトを生成
        User user = createUpdateUserInfo();

        // Nothing changed, so no request is made and the screen is popped at once.
        if (user == null) {
            // 未変更
            getMainActivity().popBackStack();
        } else {
            // 送信依頼
            // The update is kept even if the screen goes before the answer, so its data is stored
            // through the application context
            final Context context = getContext().getApplicationContext();
            // The answer is handled even without a view: the saved articles and the stored login
            // id are updated first, and only the navigation needs the view.
            mUserApi.update(user).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribe(
                            u -> {
                                // ユーザーが保有する記事に登録されたニックネームを変更後のニックネームに更新
                                ArticleDao.updateUserNickName(context, u.getId(), u.getNickname());

                                // The stored login id follows the change: if it equalled the old
                                // account it becomes the new account, and if it equalled the old
                                // email it becomes the new email. The adapter still holds the user
                                // from before the update, so getUser gives the old values.
                                String loginId = PrefUtils.getString(context, PrefConstant.SP_KEY_LOGIN_ID, "");
                                if (!TextUtils.isEmpty(loginId)) {
                                    String beforeAccount = mSettingAdapter.getUser().getAccount();
                                    String beforeEmail = mSettingAdapter.getUser().getEmail();
                                    String afterId = "";

                                    // アカウント名の変更、メールアドレスの変更のみを想定
                                    if (!TextUtils.isEmpty(beforeAccount) && loginId.equals(beforeAccount)) {
                                        afterId = u.getAccount();
                                    } else if (!TextUtils.isEmpty(beforeEmail) && loginId.equals(beforeEmail)) {
                                        if (!TextUtils.isEmpty(u.getEmail())) {
                                            afterId = u.getEmail();
                                        }
                                    }
                                    // Written even when afterId stayed "", which happens when the
                                    // login id matched neither old value or the answer has no
                                    // email.
                                    PrefUtils.putString(context, PrefConstant.SP_KEY_LOGIN_ID, afterId);
                                }
                                // The screen is already gone: only the return to the previous screen is skipped
                                if (getView() == null) {
                                    // Stored data is already updated above; only finding
                                    // TopFragment and popping back need the fragment manager and
                                    // view.
                                    return;
                                }

                                // Looks up the timeline by its simple class name tag and sets its
                                // update flag so it reloads after the pop.
                                Fragment fragment = getFragmentManager().findFragmentByTag(TopFragment.class.getSimpleName());
                                // 一つ前のタイムライン画面再描画を依頼
                                if (fragment != null && fragment instanceof TopFragment) {
                                    ((TopFragment) fragment).setIsUpdateList(true);
                                }
                                getMainActivity().popBackStack();
                            },
                            throwable -> {
                                // The same error handling as the user read, except that a 401
                                // opens login in the re-authentication mode.
                                NetworkException networkException = (NetworkException) throwable;
                                // 必要に応じてネットワークエラーダイアログを表示
                                mErrorDialogController.showNetworkErrorDialogIfNeeded(networkException);
                                if (getView() != null) {
                                    // 401エラーが発生した場合は、ログイン画面へ遷移
                                    if (networkException.getCode() == 401) {
                                        // The stored password is removed before the login screen
                                        // opens, as in the user read.
                                        PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                                        getMainActivity().replaceFragment(LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                                    } else {
                                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                                            showErrorDialog(throwable.getMessage());
                                        }
                                    }
                                }
                            }
                    );
        }
    }
}
