/*
 * Lets the user write a reply to a comment or rewrite an existing one, then sends it through
 * CommentApi. newInstance stores the mode, the ids, the nickname and the text as arguments.
 * onActivityCreated copies them into the @State fields, or takes the saved values on recreation,
 * then fills the title and the input field. onClick throttles taps and routes the send button to
 * postComment or overwriteComment; each closes the screen on success and shows errors otherwise.
 * onResume subscribes the error dialog controller that onActivityCreated creates, and onPause
 * drops that subscription.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import icepick.Icepick;
import icepick.State;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.CommentApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class PostCommentFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PostCommentFragment.class.getSimpleName();

    private static final String ARG_KEY_SCREEN_TYPE = "screen_type";
    private static final String ARG_KEY_QUESTION_ID = "question_id";
    private static final String ARG_KEY_COMMENT_ID = "comment_id";
    private static final String ARG_KEY_COMMENTATOR_NICKNAME = "commentator_nickname";
    private static final String ARG_KEY_CONTENT = "content";

    /**
     * Only SCREEN_TYPE_EDIT_COMMENT makes the send button update a comment; any other value posts
     * a new one.
     */
    public static final int SCREEN_TYPE_REPLY_COMMENT  = 0;
    public static final int SCREEN_TYPE_EDIT_COMMENT   = 1;

    @State int mScreenType = SCREEN_TYPE_REPLY_COMMENT;
    @State String mQuestionId;
    @State String mCommentId;
    @State String mNickName;
    @State String mContent;

    private final CommentApi mCommentApi = CommentApi.getInstance();
    private ErrorDialogController mErrorDialogController;
    /**
     * Starts as an empty subscription, so the field is never null before onResume replaces it.
     */
    private Subscription mSubscription = Subscriptions.empty();

    public static PostCommentFragment newInstance(int screenType, String questionId, String commentId, String commentatorNickname, String content) {
        PostCommentFragment fragment = new PostCommentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_KEY_SCREEN_TYPE, screenType);
        bundle.putString(ARG_KEY_QUESTION_ID, questionId);
        bundle.putString(ARG_KEY_COMMENT_ID, commentId);
        bundle.putString(ARG_KEY_COMMENTATOR_NICKNAME, commentatorNickname);
        bundle.putString(ARG_KEY_CONTENT, content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_post_comment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getMainActivity().showNavigationBar(false);
        // On recreation the saved field values win and the arguments are not read again.
        if (savedInstanceState != null) {
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            mScreenType = getArguments().getInt(ARG_KEY_SCREEN_TYPE);
            // Bundle.getString with a default also returns that default when the stored value is
            // null, so missing or null ids become empty strings, while the nickname may stay null.
            mQuestionId = getArguments().getString(ARG_KEY_QUESTION_ID, "");
            mCommentId = getArguments().getString(ARG_KEY_COMMENT_ID, "");
            mNickName = getArguments().getString(ARG_KEY_COMMENTATOR_NICKNAME);
            mContent = getArguments().getString(ARG_KEY_CONTENT, null);
        }

        mErrorDialogController = new ErrorDialogController(getActivity());

        // Both modes use the reply title format, with the nickname as its argument.
        String titleStr = String.format(getString(R.string.format_title_reply_comment), mNickName);
        TextView titleTxt = getView(R.id.post_comment_txt_title);
        titleTxt.setText(titleStr);

        // Empty or null content leaves the field blank. In reply mode the content is wrapped in
        // the quote format; in edit mode it is shown unchanged, so the user edits the original
        // text.
        String commentStr = "";
        if (!TextUtils.isEmpty(mContent)) {
            if (mScreenType == SCREEN_TYPE_REPLY_COMMENT) {
                commentStr = String.format(getString(R.string.format_txt_reply_quote), mContent);
            } else {
                commentStr = mContent;
            }
        }

        EditText inputEdit = getView(R.id.post_comment_edit_answer);
        // Forces the soft keyboard up whenever the field gains focus and hides it when focus
        // leaves.
        inputEdit.setOnFocusChangeListener((view, hasFocus) -> {
            InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hasFocus) {
                im.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            } else {
                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
        inputEdit.setText(commentStr);
        // Focus is requested in a posted runnable, so it happens after the view is laid out. The
        // isAdded check skips this if the fragment was removed in the meantime, and the cursor is
        // placed after any prefilled text.
        inputEdit.post(() -> {
            if (!isAdded()) {
                return;
            }
            inputEdit.requestFocus();
            inputEdit.setSelection(inputEdit.getText().length());
        });

        getView(R.id.post_comment_imgbtn_close).setOnClickListener(this);
        getView(R.id.post_comment_btn_answer).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share the activity's click limit. A tap while a limit is active is dropped;
        // otherwise a new limit starts before the action runs, so a double tap does not send
        // twice.
        if (getMainActivity().isClickEventLimit()) {
            return;
        }
        getMainActivity().startClickEventLimit();
        switch (view.getId()) {
            case R.id.post_comment_imgbtn_close:
                getMainActivity().popBackStack();
                break;
            case R.id.post_comment_btn_answer:
                if(mScreenType == SCREEN_TYPE_EDIT_COMMENT) {
                    overwriteComment();
                } else {
                    postComment();
                }
                break;
        }
    }

    private void postComment() {
        // The user id comes from preferences and is an empty string if none is stored. The field's
        // text is sent exactly as typed.
        String userId = PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, "");
        EditText inputEdit = getView(R.id.post_comment_edit_answer);
        String inputtedCommentStr = inputEdit.getText().toString();

        mCommentApi
            .add(mQuestionId, userId, inputtedCommentStr)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> {
                    // The response arrives on the main thread, and the back stack is popped only
                    // if the fragment still has its view.
                    if (getView() != null) {
                       getMainActivity().popBackStack();
                    }
                },
                throwable -> {
                    // Expects every error to be a NetworkException. The network dialog is offered
                    // before the view check, and a non-empty message is also shown in a dialog.
                    mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                    if (getView() != null && !TextUtils.isEmpty(throwable.getMessage())) {
                        showErrorDialog(throwable.getMessage());
                    }
                }
            );
    }

    private void overwriteComment() {
        String userId       = PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, "");
        EditText inputEdit  = getView(R.id.post_comment_edit_answer);
        String inputtedCommentStr = inputEdit.getText().toString();

        // Unlike postComment, this also sends the comment id, so the existing comment is replaced.
        mCommentApi
            .update(mQuestionId, mCommentId, userId, inputtedCommentStr)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                response -> {
                    if (getView() != null) {
                        getMainActivity().popBackStack();
                    }
                },
                throwable -> {
                    NetworkException error = (NetworkException) throwable;
                    mErrorDialogController.showNetworkErrorDialogIfNeeded(error);
                    if (getView() != null) {
                        // A 401 code clears the stored password and opens the login screen in
                        // re-authentication mode with the error message. Other errors show a
                        // dialog only when there is a message.
                        if (error.getCode() == 401) {
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);
                            getMainActivity().replaceFragment(
                                LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE
                            );
                        } else if (!TextUtils.isEmpty(throwable.getMessage())) {
                            showErrorDialog(throwable.getMessage());
                        }
                    }
                }
            );
    }
}
