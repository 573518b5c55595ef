/*
 * Shows one question and its comments in a list, loading the detail when the activity is created
 * and reloading it on every return to the screen. Row callbacks from the adapter open an action
 * sheet, then a yes/no confirm dialog, which leads to a delete or report call. The list position
 * tells the two apart: position 0 is the question, higher positions are comments. A finished
 * delete refreshes the activity's notifications, and deleting the question also leaves the screen.
 * A 401 from any delete or report clears the stored password and opens re-authentication. The
 * error dialog subscription follows onResume and onPause, and the title and question id survive
 * recreation through saved state.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import icepick.Icepick;
import icepick.State;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.CommentApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.NotificationApi;
import net.jalnedor.www.gameband.network.QuestionApi;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.QuestionDetailAdapter;
import net.jalnedor.www.gameband.ui.utilty.DividerItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

/**
 * Registers itself with the adapter, so menu and reply taps on any row arrive in the three
 * callbacks below.
 */
public class QuestionDetailFragment extends BaseFragment implements QuestionDetailAdapter.OnItemClickListener {

    private static final String TAG = QuestionDetailFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read only on a fresh start in onActivityCreated.
     */
    private static final String ARG_KEY_QUESTION_ID = "comment_id";
    private static final String ARG_KEY_ENTRY_TITLE = "entry_title";

    /**
     * Each API is fetched once per fragment from its shared instance.
     */
    private final NotificationApi mNotificationApi = NotificationApi.getInstance();
    private final QuestionApi mQuestionApi = QuestionApi.getInstance();
    private final CommentApi mCommentApi = CommentApi.getInstance();

    private QuestionDetailAdapter mQuestionDetailAdapter;

    private ErrorDialogController mErrorDialogController;

    /**
     * Starts empty, so it is never null when onPause unsubscribes.
     */
    private Subscription mErrorDialogSubscription = Subscriptions.empty();

    /**
     * Both fields are package-private so the state saver in the same package can assign them
     * directly; saved in onSaveInstanceState and restored in onActivityCreated.
     */
    @State
    String mTitle;
    @State
    String mQuestionId;

    /**
     * Creates the fragment with the question id and title as arguments, so they can be rebuilt
     * after the fragment is recreated.
     */
    public static QuestionDetailFragment newInstance(String questionId, String title) {
        QuestionDetailFragment questionDetailFragment = new QuestionDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY_QUESTION_ID, questionId);
        bundle.putString(ARG_KEY_ENTRY_TITLE, title);
        questionDetailFragment.setArguments(bundle);

        return questionDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_question_detail, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so onCreateOptionsMenu is called and can clear the menu.
        setHasOptionsMenu(true);

        getMainActivity().showNavigationBar(true);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);

        // Saved state wins over the arguments. On a fresh start a missing title becomes "", while
        // a missing id stays null and is passed on to getQuestionDetail.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mTitle = getArguments().getString(ARG_KEY_ENTRY_TITLE, "");
            mQuestionId = getArguments().getString(ARG_KEY_QUESTION_ID);
        }

        // Runs after either branch, so the bar shows the restored title after recreation too.
        getMainActivity().setupNavigationTitle(mTitle);

        // Built here and subscribed in onResume, which always runs after this method, so the
        // controller exists by then.
        mErrorDialogController = new ErrorDialogController(getActivity());

        RecyclerView questionDetailRecycler = getView(R.id.question_detail_recycler);
        questionDetailRecycler.setHasFixedSize(true);
        questionDetailRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionDetailRecycler.setItemAnimator(new DefaultItemAnimator());
        questionDetailRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));

        // The adapter outlives the view, so a fragment that comes back from the back stack keeps
        // its old rows until the new detail arrives.
        if (mQuestionDetailAdapter == null) {
            mQuestionDetailAdapter = new QuestionDetailAdapter(getContext(), this);
        }
        questionDetailRecycler.setAdapter(mQuestionDetailAdapter);

        // Fetched again on every view creation, including after returning from the comment post
        // screen.
        getQuestionDetail(mQuestionId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Error dialogs are shown only while the fragment is in the foreground. onPause ends the
        // subscription.
        mErrorDialogSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        mErrorDialogSubscription.unsubscribe();

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the framework's own state is written, with the title and question id added to
        // the same bundle.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (menu != null) {
            // Empties the menu, so no activity menu items show on this screen.
            menu.clear();
        }
    }

    /**
     * The sheet opens only while the activity's click limit is inactive. Each sheet button checks
     * the limit again and starts it before acting, so a quick double tap runs one action.
     */
    @Override
    public void onQuestionMenuClick(int position, final String questionId, final String title,
                                    final String content, String userId) {
        if (!getMainActivity().isClickEventLimit()) {
            final UtilDialogFragment utilDialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_MENU_QUESTION, false);
            utilDialogFragment.setCommentMenuListener(new UtilDialogFragment.OnCommentMenuListener() {
                @Override
                public void onEditClick() {

                }

                @Override
                public void onDeleteClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        // The question row's position, 0, is passed on, so the confirm dialog
                        // takes the question path.
                        showConfirmDeleteQuestionDialog(utilDialogFragment, position, questionId);
                    }
                }

                @Override
                public void onReportClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        showConfirmReportQuestionDialog(utilDialogFragment, position, questionId);
                    }
                }

                @Override
                public void onCancelClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        utilDialogFragment.dismiss();
                    }
                }
            });
            utilDialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ACTION_SHEET);
        }
    }

    @Override
    public void onCommentMenuClick(int position, final String questionId, final String commentId,
                                   final String nickname, final String content, String userId) {
        if (!getMainActivity().isClickEventLimit()) {
            // Own comments get the edit/delete sheet, others' comments the report sheet
            int dialogType = UtilDialogFragment.TYPE_MENU_OTHERS_COMMENT;
            // The author id is compared with the stored id of the logged-in user. An empty author
            // id always gets the report sheet.
            if (!TextUtils.isEmpty(userId) && userId.equals(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""))) {
                dialogType = UtilDialogFragment.TYPE_MENU_OWN_COMMENT;
            }
            final UtilDialogFragment utilDialogFragment = UtilDialogFragment.newInstance(dialogType, false);
            utilDialogFragment.setCommentMenuListener(new UtilDialogFragment.OnCommentMenuListener() {
                @Override
                public void onEditClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        utilDialogFragment.dismiss();
                        // Opens the post screen to edit the comment, with its id and
                        // current text filled in.
                        getMainActivity().replaceFragment(PostCommentFragment.newInstance(
                                PostCommentFragment.SCREEN_TYPE_EDIT_COMMENT, questionId, commentId,
                                nickname, content), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                    }
                }

                @Override
                public void onDeleteClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        // Reuses the question dialog. The comment's position is above 0, so
                        // confirming deletes the comment, not the question.
                        showConfirmDeleteQuestionDialog(utilDialogFragment, position, commentId);
                    }
                }

                @Override
                public void onReportClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        // The position above 0 sends this to reportComment with the comment id.
                        showConfirmReportQuestionDialog(utilDialogFragment, position, commentId);
                    }
                }

                @Override
                public void onCancelClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();

                        utilDialogFragment.dismiss();
                    }
                }
            });
            utilDialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ACTION_SHEET);
        }
    }

    @Override
    public void onReplyCLick(String questionId, String nickname, String content) {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();

            // A null comment id starts a new reply to this question.
            getMainActivity().replaceFragment(PostCommentFragment.newInstance(
                    PostCommentFragment.SCREEN_TYPE_REPLY_COMMENT, questionId, null, nickname,
                    content), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    /**
     * The action sheet stays open behind this dialog and closes only on "yes". "No" just closes
     * the confirm dialog. With position 0 the id is a question id, otherwise a comment id.
     */
    private void showConfirmDeleteQuestionDialog(final UtilDialogFragment actionSheetFragment,
                                                 final int position, final String id) {
        final UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_confirm_delete_comment));
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), (dialog, which) -> {
            actionSheetFragment.dismiss();
            // Position 0 is the question itself, later positions are comments
            if (position > 0) {
                deleteComment(position, id);
            } else {
                deleteQuestion(id);
            }
        });
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    /**
     * Same flow as the delete dialog: position 0 reports the question, any other position reports
     * the comment with the given id.
     */
    private void showConfirmReportQuestionDialog(final UtilDialogFragment actionSheetFragment,
                                                 final int position, final String id) {
        final UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_confirm_report_user));
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), (dialog, which) -> {
            actionSheetFragment.dismiss();
            if (position > 0) {
                reportComment(id);
            } else {
                reportQuestion(id);
            }
        });
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    /**
     * Results arrive on the main thread. The view check drops a response that lands after the view
     * was destroyed, so the adapter is not touched then.
     */
    private void getQuestionDetail(String questionId) {
        mQuestionApi.questionDetail(questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((question) -> {
                    if (getView() != null) {
                        mQuestionDetailAdapter.setQuestion(question);
                        mQuestionDetailAdapter.notifyDataSetChanged();
                    }
                }, (throwable) -> {
                    // The network error dialog is offered first, whatever the view state. The
                    // server's message is shown only when a view exists and the message is
                    // non-empty.
                    mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                    if (getView() != null) {
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            showErrorDialog(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * The progress dialog opened here is closed by getNotificationList on success, or by the error
     * handler below on failure.
     */
    private void deleteQuestion(String questionId) {
        showProgressDialog();

        mQuestionApi.delete(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""), questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    if (getView() != null) {
                        // Updates the stored question count for the entry the loaded question
                        // belongs to, then refreshes notifications, which also leaves this screen.
                        ArticleDao.updateQuestionCount(getContext(), mQuestionDetailAdapter.getQuestion().getEntryId());
                        getNotificationList(true);
                    }
                }, (throwable) -> {
                    dismissProgressDialog();
                    NetworkException error = (NetworkException) throwable;
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                    if (getView() != null) {
                        // A 401 means the stored login was rejected. Removing the password and
                        // opening the re-authentication screen replaces this fragment, so no
                        // message dialog is shown.
                        if (error.getCode() == 401) {
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            getMainActivity().replaceFragment(LoginFragment
                                            .newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                        } else {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * No progress dialog here. Success shows a one-button confirmation, and failure follows the
     * same 401 and message handling as delete.
     */
    private void reportQuestion(String questionId) {
        mQuestionApi.report(questionId, PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    if (getView() != null) {
                        UtilDialogFragment reportAlertDlg = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_ONE_BTN,
                                null, getString(R.string.dlg_msg_reported));
                        reportAlertDlg.setPositiveListener(getString(R.string.dlg_btn_close), null);
                        reportAlertDlg.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
                    }
                }, (throwable) -> {
                    NetworkException error = (NetworkException) throwable;
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                    if (getView() != null) {
                        if (error.getCode() == 401) {
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            getMainActivity().replaceFragment(LoginFragment
                                            .newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                        } else {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Unlike deleteQuestion, this stays on the screen and removes only the one row once the server
     * confirms.
     */
    private void deleteComment(int position, String commentId) {
        showProgressDialog();

        mCommentApi.delete(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""), commentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    if (getView() != null) {
                        // The adapter rows are offset by one for the question row. Example: a tap
                        // on position 3 removes comment index 2 and animates row 3 away.
                        mQuestionDetailAdapter.getQuestion().getComments().remove(position - 1);
                        mQuestionDetailAdapter.notifyItemRemoved(position);
                        // false keeps the screen open, and the notification refresh closes the
                        // progress dialog.
                        getNotificationList(false);
                    }
                }, (throwable) -> {
                    NetworkException error = (NetworkException) throwable;
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                    dismissProgressDialog();
                    if (getView() != null) {
                        if (error.getCode() == 401) {
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            getMainActivity().replaceFragment(LoginFragment
                                            .newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                        } else {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Reports the comment on behalf of the stored user. Success and failure are handled like
     * reportQuestion.
     */
    private void reportComment(String commentId) {
        mCommentApi.report(commentId, PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((baseResponse) -> {
                    if (getView() != null) {
                        UtilDialogFragment reportAlertDlg = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_ONE_BTN,
                                null, getString(R.string.dlg_msg_reported));
                        reportAlertDlg.setPositiveListener(getString(R.string.dlg_btn_close), null);
                        reportAlertDlg.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
                    }
                }, (throwable) -> {
                    NetworkException error = (NetworkException) throwable;
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                    if (getView() != null) {
                        if (error.getCode() == 401) {
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            getMainActivity().replaceFragment(LoginFragment
                                            .newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                        } else {
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Pushes fresh notifications to the activity and always closes the progress dialog, whether
     * the call succeeds or fails. After a question delete it pops the back stack either way, so
     * the deleted question is no longer shown, but only while a view still exists.
     */
    private void getNotificationList(boolean isDeleteQuestion) {
        mNotificationApi.notification(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((notification) -> {
                    getMainActivity().setNotification(notification);
                    dismissProgressDialog();
                    if (getView() != null && isDeleteQuestion) {
                        getMainActivity().popBackStack();
                    }
                }, (throwable) -> {
                    dismissProgressDialog();
                    mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                    if (getView() != null && isDeleteQuestion) {
                        getMainActivity().popBackStack();
                    }
                });
    }
}
