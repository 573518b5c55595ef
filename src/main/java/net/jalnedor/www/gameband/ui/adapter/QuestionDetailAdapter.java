/*
 * Shows one question followed by its comments in a single list. Position 0 holds the question and
 * position n holds comment n minus 1, so the row count is the comment count plus one. Two holder
 * types bind these rows, and their taps send question and comment ids, nicknames and content to
 * the OnItemClickListener for menu and reply actions. The logged-in user id is read from
 * preferences once in the constructor and hides the reply button on that user's own comments.
 * setQuestion only swaps the reference, so the RecyclerView must be refreshed afterwards.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.entity.Comment;
import net.jalnedor.www.gameband.network.entity.Question;
import net.jalnedor.www.gameband.ui.utilty.RoundedCornerTransformation;
import net.jalnedor.www.gameband.util.LocalUtils;
import net.jalnedor.www.gameband.util.PrefUtils;

public class QuestionDetailAdapter extends RecyclerView.Adapter {

    /*
    * LOG
    */
    private static final String TAG = QuestionDetailAdapter.class.getSimpleName();

    /*
     * 定数定義
     */
    private static final int ITEM_TYPE_QUESTION = 0;
    private static final int ITEM_TYPE_COMMENT = 1;

    /*
     * 変数定義
     */
    private final Context mContext;
    private final OnItemClickListener mListener;
    /**
     * Read once when the adapter is built, with null passed as the default, so a later change of
     * the stored user id is not seen by this adapter.
     */
    private final String mLoggedInUserId;
    private Question mQuestion;

    /*
     * コンストラクタ
     */
    public QuestionDetailAdapter(final Context context, final OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mLoggedInUserId = PrefUtils.getString(mContext, PrefConstant.SP_KEY_USER_ID, null);
    }

    /*
     * ViewHolderメソッド
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Any view type other than ITEM_TYPE_QUESTION gets the comment layout.
        if (viewType == ITEM_TYPE_QUESTION) {
            return new ParentViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_question_detail_question, parent, false));
        } else {
            return new ChildViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_question_detail_comment, parent, false));
        }
    }

    /*
     * onBindViewHolderメソッド
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // ViewHolderの種類で分岐
        if (holder instanceof ChildViewHolder) {
            // コメント
            Comment comment = getQuestion().getComments().get(position - 1);
            // Reached for every position above 0, whose comment is taken at position minus one.
            ChildViewHolder childViewHolder = (ChildViewHolder) holder;

            // ユーザー情報がないときは非表示
            if (comment.getUser() != null) {
                // With a user attached, the icon is shown and loaded and the nickname comes from
                // the user. Without one, the icon is removed with GONE and the comment's own
                // nickname is used. Both branches set visibility, so a recycled row never keeps
                // the other state.
                childViewHolder.mUserIconImg.setVisibility(View.VISIBLE);
                // ユーザー画像の設定
                Picasso.with(mContext)
                        .load(comment.getUser().getIcon())
                        .transform(new RoundedCornerTransformation(3, 0))
                        .into(childViewHolder.mUserIconImg);
                // ニックネームを設定
                childViewHolder.mNicknameTxt.setText(comment.getUser().getNickname());
            } else {
                childViewHolder.mUserIconImg.setVisibility(View.GONE);
                // ニックネームを設定
                childViewHolder.mNicknameTxt.setText(comment.getNickname());
            }
            // コンテンツを設定
            childViewHolder.mContentTxt.setText(comment.getContent());
            // コメントが投稿された日時を設定
            childViewHolder.mPostTimeTxt.setText(LocalUtils.changeDateTimeToString(comment.getUpdatedAt()));
            // ユーザーIDが一緒の場合は返信ボタンを非表示にする
            if (TextUtils.isEmpty(comment.getUserId()) || !comment.getUserId().equals(mLoggedInUserId)) {
                // The reply button stays visible and enabled when the comment has no user id or
                // one that differs from the logged-in id. Only for the user's own comments is it
                // hidden while keeping its space. For example, with logged-in id "u1", a comment
                // by "u1" gets no reply button, while a comment with an empty user id does get
                // one.
                childViewHolder.mReplyBtn.setVisibility(View.VISIBLE);
                childViewHolder.mReplyBtn.setEnabled(true);
            } else {
                childViewHolder.mReplyBtn.setVisibility(View.INVISIBLE);
                childViewHolder.mReplyBtn.setEnabled(false);
            }
        } else {
            // 質問
            ParentViewHolder parentViewHolder = (ParentViewHolder) holder;

            // タイトルを設定
            parentViewHolder.mTitleTxt.setText(getQuestion().getTitle());
            // コメント内容
            parentViewHolder.mContentTxt.setText(getQuestion().getContent());
            // 質問が送信された時間を設定
            parentViewHolder.mPostTimeTxt.setText(LocalUtils.changeDateTimeToString(getQuestion().getUpdateAt()));
            // コメント送信者情報の設定
            if (getQuestion().getUser() != null) {
                // The nickname comes from the attached user when there is one and falls back to
                // the question's own nickname.
                parentViewHolder.mNicknameTxt.setText(getQuestion().getUser().getNickname());
            } else {
                parentViewHolder.mNicknameTxt.setText(getQuestion().getNickname());
            }
        }
    }

    /*
     * getItemCountメソッド
     */
    @Override
    public int getItemCount() {
        // With three comments the list has four rows; a null question gives zero rows.
        return mQuestion != null ? mQuestion.getComments().size() + 1 : 0;  // +1 for question
    }

    /*
     * getItemViewTypeメソッド
     */
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the question; every other position is a comment, matching the
        // minus-one offset used when binding and clicking.
        return position == 0 ? ITEM_TYPE_QUESTION : ITEM_TYPE_COMMENT;
    }

    /*
     * 質問を取得
     */
    public Question getQuestion() {
        return mQuestion;
    }

    /*
     * 質問を設定
     */
    public void setQuestion(Question question) {
        // Only the reference is replaced; nothing is notified.
        this.mQuestion = question;
    }

    /*
     * 親のViewHolder
     */
    private class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /*
         * 変数定義
         */
        public final TextView mTitleTxt;
        public final ImageButton mMenuImgBtn;
        public final TextView mContentTxt;
        public final TextView mPostTimeTxt;
        public final TextView mNicknameTxt;
        public final Button mReplyBtn;

        /*
         * コンストラクタ
         */
        public ParentViewHolder(final View itemView) {
            super(itemView);
            // Taps on the whole row also reach onClick, but only the menu and reply ids are
            // handled, so a plain row tap does nothing unless the root carries one of those ids.
            itemView.setOnClickListener(this);

            mTitleTxt = itemView.findViewById(R.id.question_detail_question_txt_title);

            mMenuImgBtn = itemView.findViewById(R.id.question_detail_question_imgbtn_menu);
            mMenuImgBtn.setOnClickListener(this);

            mContentTxt = itemView.findViewById(R.id.question_detail_question_txt_body);
            mPostTimeTxt = itemView.findViewById(R.id.question_detail_question_txt_post_time);
            mNicknameTxt = itemView.findViewById(R.id.question_detail_question_txt_commentator_nickname);

            mReplyBtn = itemView.findViewById(R.id.question_detail_question_btn_reply);
            mReplyBtn.setOnClickListener(this);
        }

        /*
         * 親のタップ時の処理
         */
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                // Menu sends the adapter position along with the question's id, title, content and
                // author id.
                case R.id.question_detail_question_imgbtn_menu:
                    // リスナーのメソッドを実行
                    mListener.onQuestionMenuClick(getAdapterPosition(), getQuestion().getId(),
                            getQuestion().getTitle(), getQuestion().getContent(), getQuestion().getUserId());

                    break;
                case R.id.question_detail_question_btn_reply:
                    // Reply uses the attached user's nickname when there is one and the question's
                    // own nickname otherwise, the same choice the row display makes.
                    String nicknameStr = getQuestion().getNickname();
                    if (getQuestion().getUser() != null) {
                        nicknameStr = getQuestion().getUser().getNickname();
                    }
                    mListener.onReplyCLick(getQuestion().getId(), nicknameStr, getQuestion().getContent());
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * 子どものViewHolder
     */
    private class ChildViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /*
         * 変数定義
         */
        public final ImageView mUserIconImg;
        public final TextView mNicknameTxt;
        public final ImageButton mMenuImgBtn;
        public final TextView mContentTxt;
        public final TextView mPostTimeTxt;
        public final Button mReplyBtn;

        /*
         * コンストラクタ
         */
        public ChildViewHolder(final View itemView) {
            super(itemView);

            // The row itself gets no click listener; only the menu and reply buttons respond.
            mUserIconImg = itemView.findViewById(R.id.question_detail_comment_img_user_icon);
            mNicknameTxt = itemView.findViewById(R.id.question_detail_comment_txt_commentator_nickname);

            mMenuImgBtn = itemView.findViewById(R.id.question_detail_comment_imgbtn_menu);
            mMenuImgBtn.setOnClickListener(this);

            mContentTxt = itemView.findViewById(R.id.question_detail_comment_txt_body);
            mPostTimeTxt = itemView.findViewById(R.id.question_detail_comment_txt_post_time);
            mReplyBtn = itemView.findViewById(R.id.question_detail_comment_btn_reply);
            mReplyBtn.setOnClickListener(this);
        }

        /*
         * 子どものタップ時の処理
         */
        @Override
        public void onClick(View view) {
            final int id = view.getId();

            final int position = getAdapterPosition();
            // A tap during a pending layout (no adapter position) is ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // The comment is looked up at tap time from the current question, using the same
            // minus-one offset as binding; for example, a tap at position 3 reads comments.get(2).
            Comment comment = getQuestion().getComments().get(position - 1);

            switch (id) {
                // Menu sends the adapter position plus the comment's question id, comment id,
                // nickname, content and author id.
                case R.id.question_detail_comment_imgbtn_menu:
                    // リスナーのメソッドを実行
                    mListener.onCommentMenuClick(position, comment.getQuestionId(),
                            comment.getId(), comment.getNickname(), comment.getContent(), comment.getUserId());
                    break;
                case R.id.question_detail_comment_btn_reply:
                    // Reply sends the parent question's id together with this comment's nickname
                    // and content.
                    mListener.onReplyCLick(
                            getQuestion().getId(), comment.getNickname(), comment.getContent());
                    break;
                default:
                    break;
            }
        }
    }

    /*
     * OnItemClickListener
     */
    public interface OnItemClickListener {
        void onQuestionMenuClick(final int position, final String questionId,
                                 final String title, final String content, final String userId);

        void onCommentMenuClick(final int position, final String questionId, final String commentId,
                                final String postNickname, final String content, final String userId);

        /**
         * Called from both the question row and comment rows; questionId always holds the
         * displayed question's id.
         */
        void onReplyCLick(final String questionId, final String postNickname, final String content);
    }
}
