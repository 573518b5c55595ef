/*
 * Lists comment notifications, showing each one's text, the comment's time and commenter nickname,
 * and a read or unread text colour. An entry link is shown only when the comment has an entry id.
 * Taps on a row or on its link look up the notification at the row's current adapter position and
 * pass its ids to the OnItemClickListener, so the list must still hold that position when the tap
 * arrives. setNotificationList swaps the list without notifying the RecyclerView.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.network.entity.Comment;
import net.jalnedor.www.gameband.network.entity.CommentNotification;
import net.jalnedor.www.gameband.util.LocalUtils;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

    /*
   * LOG
   */
    private static final String TAG = NotificationAdapter.class.getSimpleName();

    /*
     * 変数定義
     */
    private final Context mContext;
    private final OnItemClickListener mListener;
    private List<CommentNotification> mNotificationList;

    /*
     * コンストラクタ
     */
    public NotificationAdapter(final Context context, final ArrayList<CommentNotification> notificationList,
                               final OnItemClickListener listener) {
        this.mContext = context;
        // Stores the caller's list reference, so later changes the caller makes to it are seen by
        // binding and by clicks.
        this.mNotificationList = notificationList;
        this.mListener = listener;
    }

    /*
     * ViewHolderメソッド
     */
    @Override
    public NotificationViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new NotificationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_notification, parent, false));
    }

    /*
     * onBindViewHolderメソッド
     */
    @Override
    public void onBindViewHolder(final NotificationViewHolder holder, final int position) {
        // 通知を取得
        CommentNotification commentNotification = mNotificationList.get(position);
        Comment comment = commentNotification.getComment();

        // 通知の既読、未読状況を設定
        if (commentNotification.getStatus() == 1) {
            holder.mContentTxt.setTextColor(ContextCompat.getColor(mContext, R.color.gray_75));
        } else {
            holder.mContentTxt.setTextColor(ContextCompat.getColor(mContext, android.R.color.black));
        }

        holder.mContentTxt.setText(commentNotification.getInformation());
        // The time shown is the comment's update time, not a time taken from the notification.
        holder.mPostTimeTxt.setText(LocalUtils.changeDateTimeToString(comment.getUpdatedAt()));
        holder.mNicknameTxt.setText(comment.getNickname());

        // LinkToEntryTextViewの設定
        holder.mLinkToEntryTxt.setVisibility(!TextUtils.isEmpty(comment.getEntryId()) ? View.VISIBLE : View.GONE);
    }

    /*
     * getItemCountメソッド
     */
    @Override
    public int getItemCount() {
        return mNotificationList != null ? mNotificationList.size() : 0;
    }

    /*
     * 通知のリストを取得
     */
    public List<CommentNotification> getNotificationList() {
        // Returns the held reference itself, not a copy.
        return mNotificationList;
    }

    /*
     * 通知のリストをセット
     */
    public void setNotificationList(List<CommentNotification> notificationList) {
        // Replaces the reference without notifying, so the RecyclerView shows the new list only
        // after a notify call.
        this.mNotificationList = notificationList;
    }

    /*
     * ViewHolderクラス
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {

        /*
         * 変数定義
         */
        public final TextView mContentTxt;
        public final TextView mPostTimeTxt;
        public final TextView mNicknameTxt;
        public final TextView mLinkToEntryTxt;

        /*
         * コンストラクタ
         */
        public NotificationViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                // getAdapterPosition returns -1 during pending layout, and such a tap is ignored;
                // taps are read against the current list.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                CommentNotification commentNotification = mNotificationList.get(getAdapterPosition());
                // Listenerを実行
                mListener.onCellClick(commentNotification.getQuestionId(), commentNotification.getComment().getDisplayTitle());
            });

            mContentTxt = itemView.findViewById(R.id.notification_txt_body);

            mLinkToEntryTxt = itemView.findViewById(R.id.notification_txt_link_to_entry);
            // Link taps are handled apart from row taps and deliver only the comment's entry id.
            mLinkToEntryTxt.setOnClickListener(this::onLinkToEntryClick);

            mPostTimeTxt = itemView.findViewById(R.id.notification_txt_post_time);
            mNicknameTxt = itemView.findViewById(R.id.notification_txt_commentator_nickname);
        }

        void onLinkToEntryClick(final  View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            CommentNotification commentNotification = mNotificationList.get(getAdapterPosition());
            // Listenerを実行
            mListener.onLinkToEntryClick(commentNotification.getComment().getEntryId());
        }
    }

    /*
     * OnItemClickListener
     */
    public interface OnItemClickListener {
        void onCellClick(final String questionId, final String title);

        void onLinkToEntryClick(final String entryId);
    }
}
