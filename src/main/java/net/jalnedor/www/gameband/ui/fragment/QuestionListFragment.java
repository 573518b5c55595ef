/*
 * Shows the questions of one entry in a RecyclerView and lets the user open, delete or report each
 * one. The entry id and title come from the fragment arguments on first creation and from Icepick
 * state after that. onActivityCreated then sets up the activity chrome, builds the list and starts
 * a fresh fetch. A row tap opens a detail screen, while the row menu leads through an action sheet
 * and a confirm dialog to deleteQuestion or reportQuestion. A delete removes the row locally,
 * updates the stored question count and then refreshes notifications, and that refresh closes the
 * progress dialog the delete opened.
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
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.NotificationApi;
import net.jalnedor.www.gameband.network.QuestionApi;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.QuestionListAdapter;
import net.jalnedor.www.gameband.ui.utilty.DividerItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class QuestionListFragment extends BaseFragment implements QuestionListAdapter.OnItemClickListener {

    private static final String TAG = QuestionListFragment.class.getSimpleName();

    /**
     * Argument keys, written only by newInstance and read in onActivityCreated when there is no
     * saved state.
     */
    private static final String ARG_KEY_ENTRY_ID = "entry_id";
    private static final String ARG_KEY_ENTRY_TITLE = "entry_title";

    /**
     * Saved and restored through Icepick in onSaveInstanceState and onActivityCreated, so the
     * entry survives recreation without relying on the arguments again.
     */
    @State
    String mEntryId;

    @State
    String mEntryTitle;

    private final NotificationApi mNotificationApi = NotificationApi.getInstance();
    private final QuestionApi mQuestionApi = QuestionApi.getInstance();

    /**
     * Starts empty so that unsubscribe in onPause never meets a null, and is replaced on each
     * onResume.
     */
    private Subscription mErrorDialogSubscription = Subscriptions.empty();
    /**
     * Holds the list and notification requests. It is cleared rather than unsubscribed in
     * onDestroyView, because an unsubscribed CompositeSubscription would reject the requests added
     * for the next view.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    private ErrorDialogController mErrorDialogController;

    /**
     * Kept across view recreation: it is built only while null, and the rebuilt RecyclerView is
     * given the same instance.
     */
    private QuestionListAdapter mQuestionListAdapter;

    public static QuestionListFragment newInstance(String entryId, String entryTitle) {
        QuestionListFragment fragment = new QuestionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_ENTRY_ID, entryId);
        args.putString(ARG_KEY_ENTRY_TITLE, entryTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_question_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called, where the menu is emptied.
        setHasOptionsMenu(true);

        getMainActivity().showNavigationBar(true);
        getMainActivity().setEnableSwipeNavigationDrawer(false);
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_BACK_BLUE);
        getMainActivity().showPostButton(false);

        // Saved state takes precedence over the arguments. A missing id argument falls back to "",
        // while a missing title stays null.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mEntryId = getArguments().getString(ARG_KEY_ENTRY_ID, "");
            mEntryTitle = getArguments().getString(ARG_KEY_ENTRY_TITLE);
        }

        // Needs the activity's current game to be set, because its abbreviation fills the title
        // format next to the entry title.
        getMainActivity().setupNavigationTitle(String.format(getString(R.string.title_format_question),
                getMainActivity().getCurrentGame().getAbbreviation(), mEntryTitle));

        // Rebuilt with each view; onResume subscribes to it and onPause unsubscribes.
        mErrorDialogController = new ErrorDialogController(getActivity());

        RecyclerView questionListRecycler = getView(R.id.question_list_recycler);
        questionListRecycler.setHasFixedSize(true);
        questionListRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        questionListRecycler.setItemAnimator(new DefaultItemAnimator());
        questionListRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));

        if (mQuestionListAdapter == null) {
            mQuestionListAdapter = new QuestionListAdapter(this);
        }
        questionListRecycler.setAdapter(mQuestionListAdapter);

        // Runs on every onActivityCreated, so a returning view always fetches the list again
        // rather than trusting the retained adapter.
        setupQuestionList(mEntryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        mErrorDialogSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        mErrorDialogSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Pending list and notification requests are dropped; the next view asks again. A delete
        // or report already sent is left to finish.
        mSubscription.clear();
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes every item already in the menu, so this screen shows no option items.
        if (menu != null) menu.clear();
    }

    @Override
    public void onCellClick(String questionId, String questionTitle) {
        // The activity's click limit guards against double taps. The check and the start come
        // before the navigation, so a second tap inside the limit is ignored.
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            getMainActivity().replaceFragment(QuestionDetailFragment.newInstance(questionId, questionTitle), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    @Override
    public void onMenuClick(int position, String questionId) {
        if (!getMainActivity().isClickEventLimit()) {
            getMainActivity().startClickEventLimit();
            // The action sheet for one row. The position and question id are captured here and
            // used later by the delete or report chosen from it.
            final UtilDialogFragment fragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_MENU_QUESTION, false);
            fragment.setCommentMenuListener(new UtilDialogFragment.OnCommentMenuListener() {
                @Override
                public void onEditClick() {
                    // Do nothing.
                }

                @Override
                public void onDeleteClick() {
                    // Each sheet action passes the click limit again, because the tap that opened
                    // the sheet started the limit.
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();
                        showConfirmDeleteQuestionDialog(fragment, position, questionId);
                    }
                }

                @Override
                public void onReportClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();
                        showConfirmReportQuestionDialog(fragment, questionId);
                    }
                }

                @Override
                public void onCancelClick() {
                    if (!getMainActivity().isClickEventLimit()) {
                        getMainActivity().startClickEventLimit();
                        fragment.dismiss();
                    }
                }
            });
            fragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ACTION_SHEET);
        }
    }

    private void setupQuestionList(String entryId) {
        // The result is handled on the main thread. The adapter is touched only while the view
        // exists, and the whole list is replaced and fully redrawn.
        mSubscription.add(mQuestionApi.questionList(entryId).observeOn(AndroidSchedulers.mainThread()).subscribe(questions -> {
            if (getView() != null) {
                mQuestionListAdapter.setQuestionList(questions);
                mQuestionListAdapter.notifyDataSetChanged();
            }
        }, throwable -> {
            // Assumes every error from questionList is a NetworkException; any other throwable
            // would fail this cast. The controller runs first, and the message dialog is shown
            // only with a live view and a non-empty message.
            mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);

            if (getView() != null && !TextUtils.isEmpty(throwable.getMessage())) {
                showErrorDialog(throwable.getMessage());
            }
        }));
    }

    private void showConfirmDeleteQuestionDialog(final UtilDialogFragment actionSheetFragment, final int position, final String questionId) {
        UtilDialogFragment fragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN, getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_confirm_delete_comment));
        // Yes closes the action sheet and then starts the delete; the confirm dialog is shown over
        // the sheet, which stays open until this point.
        fragment.setPositiveListener(getString(R.string.dlg_btn_yes), (dialogInterface, i) -> {
            actionSheetFragment.dismiss();
            deleteQuestion(position, questionId);
        });
        fragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        fragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    private void showConfirmReportQuestionDialog(final UtilDialogFragment actionSheetFragment, final String questionId) {
        UtilDialogFragment fragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN, getString(R.string.dlg_title_confirm), getString(R.string.dlg_msg_confirm_report_user));
        fragment.setPositiveListener(getString(R.string.dlg_btn_yes), (dialogInterface, i) -> {
            actionSheetFragment.dismiss();
            reportQuestion(questionId);
        });
        fragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        fragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }

    /**
     * The progress dialog opened here stays up on success until getNotificationList finishes; only
     * the error path closes it directly. The user id comes from preferences, with "" as the
     * default.
     */
    private void deleteQuestion(final int position, final String questionId) {
        showProgressDialog();
        mQuestionApi.delete(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""), questionId).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (getView() != null) {
                // Uses the position captured when the menu opened, so it must still index the same
                // row. For example, a menu opened on position 3 removes index 3 of the adapter
                // list and animates that single removal.
                ArticleDao.updateQuestionCount(getContext(), mEntryId);
                mQuestionListAdapter.getQuestionList().remove(position);
                mQuestionListAdapter.notifyItemRemoved(position);
                getNotificationList();
            }
        }, throwable -> {
            dismissProgressDialog();
            final NetworkException error = (NetworkException) throwable;
            mErrorDialogController.showNetworkErrorDialogIfNeeded(error);

            if (getView() != null) {
                // A 401 clears the stored password and opens the re-authentication login with the
                // server's message instead of an error dialog.
                if (error.getCode() == 401) {
                    PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                    getMainActivity().replaceFragment(LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                } else {
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showErrorDialog(throwable.getMessage());
                    }
                }
            }
        });
    }

    private void reportQuestion(final String questionId) {
        // The arguments are in the order question id then user id, the reverse of delete. No
        // progress dialog is shown for a report.
        mQuestionApi.report(questionId, PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, "")).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            if (getView() != null) {
                // Confirms the report with a single close button, only while the view still
                // exists.
                UtilDialogFragment fragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_ONE_BTN, null, getString(R.string.dlg_msg_reported));
                fragment.setPositiveListener(getString(R.string.dlg_btn_close), null);
                fragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
            }
        }, throwable -> {
            final NetworkException error = (NetworkException) throwable;
            mErrorDialogController.showNetworkErrorDialogIfNeeded(error);

            if (getView() != null) {
                if (error.getCode() == 401) {
                    PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                    getMainActivity().replaceFragment(LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                } else {
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showErrorDialog(throwable.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Called after a successful delete. It passes the new notification state to the activity and
     * closes the progress dialog on both success and failure.
     */
    private void getNotificationList() {
        mSubscription.add(mNotificationApi.notification(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, "")).observeOn(AndroidSchedulers.mainThread()).subscribe(notification -> {
            // Not guarded by getView; the request sits in mSubscription, which onDestroyView
            // clears.
            getMainActivity().setNotification(notification);
            dismissProgressDialog();
        }, throwable -> {
            dismissProgressDialog();
            mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);

            if (getView() != null && !TextUtils.isEmpty(throwable.getMessage())) {
                showErrorDialog(throwable.getMessage());
            }
        }));
    }
}
