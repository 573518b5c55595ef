/*
 * Lists questions, each showing its title, shortened content, update time and nickname. A row tap
 * sends the question's id and display title to onCellClick, and a menu tap sends its adapter
 * position and id to onMenuClick. Both handlers look the question up at tap time from the list
 * given to setQuestionList.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.network.entity.Question;
import net.jalnedor.www.gameband.util.LocalUtils;

public class QuestionListAdapter extends RecyclerView.Adapter<QuestionListAdapter.CommentViewHolder> {
    /*
   * LOG
   */
    private static final String TAG = QuestionListAdapter.class.getSimpleName();

    /*
     * 変数定義
     */
    private final OnItemClickListener mListener;
    private List<Question> mQuestionList;

    /*
     * コンストラクタ
     */
    public QuestionListAdapter(final OnItemClickListener listener) {
        this.mListener = listener;
    }

    /*
     * ViewHolderメソッド
     */
    @Override
    public CommentViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new CommentViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list, parent, false));
    }

    /*
     * onBindViewHolderメソッド
     */
    @Override
    public void onBindViewHolder(final CommentViewHolder holder, final int position) {
        // 質問を取得
        Question question = getQuestionList().get(position);

        // タイトルを設定
        holder.mTitleTxt.setText(question.getTitle());
        // コメント内容
        holder.mContentTxt.setText(question.getShortContent());
        // コメントが送信された時間を設定
        holder.mPostTimeTxt.setText(LocalUtils.changeDateTimeToString(question.getUpdateAt()));
        // コメント送信者情報の設定
        holder.mNicknameTxt.setText(question.getNickname());
    }

    /**
     * One holder listens on both its row and its menu button and tells them apart by view id in
     * onClick.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /*
         * 変数定義
         */
        public final TextView mTitleTxt;
        public final ImageButton mMenuImgBtn;
        public final TextView mContentTxt;
        public final TextView mPostTimeTxt;
        public final TextView mNicknameTxt;

        /*
         * コンストラクタ
         */
        public CommentViewHolder(final View itemView) {
            super(itemView);
            // A row tap reaches onClick, which acts on it only when the row's id is
            // question_list_linear_root.
            itemView.setOnClickListener(this);

            mTitleTxt = itemView.findViewById(R.id.question_list_txt_title);

            mMenuImgBtn = itemView.findViewById(R.id.question_list_imgbtn_menu);
            mMenuImgBtn.setOnClickListener(this);

            mContentTxt = itemView.findViewById(R.id.question_list_txt_body);
            mPostTimeTxt = itemView.findViewById(R.id.question_list_txt_post_time);
            mNicknameTxt = itemView.findViewById(R.id.question_list_txt_commentator_nickname);
        }

        /*
         * セルタップ時の処理
         */
        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            // A tap while the row has no adapter position (being removed, or mid-relayout) is
            // ignored.
            if (position == RecyclerView.NO_POSITION) return;
            // Read by the holder's current adapter position at tap time, not by the position it
            // was bound at.
            Question question = getQuestionList().get(position);

            final int id = view.getId();
            switch (id) {
                case R.id.question_list_linear_root:
                    // リスナーのメソッドを実行
                    mListener.onCellClick(question.getId(), question.getDisplayTitle());
                    break;
                case R.id.question_list_imgbtn_menu:
                    // リスナーのメソッドを実行
                    mListener.onMenuClick(position, question.getId());

                    break;
                default:
                    break;
            }

        }
    }

    /*
     * リストビューのセルの数を取得
     */
    @Override
    public int getItemCount() {
        // A list not yet set counts as zero rows.
        return mQuestionList != null ? mQuestionList.size() : 0;
    }

    /*
     * 質問のリストをゲット
     */
    public List<Question> getQuestionList() {
        return mQuestionList;
    }

    /*
     * 質問のリストをセット
     */
    public void setQuestionList(List<Question> questionList) {
        // Stores the reference only and does not notify the RecyclerView.
        this.mQuestionList = questionList;
    }

    /*
     * OnItemClickListener
     */
    public interface OnItemClickListener {
        /**
         * title receives the question's display title rather than its plain title.
         */
        void onCellClick(final String questionId, final String title);

        void onMenuClick(final int position, final String questionId);
    }
}
