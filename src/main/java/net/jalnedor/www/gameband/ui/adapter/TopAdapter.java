/*
 * Shows article cards read from a database cursor, one card per cursor row. Column indexes are
 * looked up once in the constructor and reused for every read. Binding moves the shared cursor to
 * the row's position and fills avatar, nickname, date, status, title, play style, event tag,
 * summary, counters and the draft-dependent controls. Taps on the card or its controls move the
 * cursor to the holder's adapter position and pass the article id to the listener. The adapter
 * owns its cursor: swapCursor closes the old one before taking the new one, closeCursor closes the
 * current one, and neither refreshes rows, so a caller follows a swap with a notify call.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Locale;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.dao.constants.ArticleTable;
import net.jalnedor.www.gameband.ui.utilty.RoundedCornerTransformation;
import net.jalnedor.www.gameband.util.LocalUtils;

import org.jetbrains.annotations.NotNull;

public class TopAdapter extends RecyclerView.Adapter<TopAdapter.ViewHolder> {
    private static final String TAG = TopAdapter.class.getSimpleName();
    private final Context mContext;
    private Cursor mCursor;
    private final OnItemClickListener mListener;

    /**
     * These indexes come from the first cursor and are reused after swapCursor, so every
     * replacement cursor must have the same column layout; getColumnIndex returns -1 for a missing
     * column.
     */
    private final int mArticleIdIdx;
    private final int mShortTitleIdx;
    private final int mShortContentIdx;
    private final int mUserIconIdx;
    private final int mUserNicknameIdx;
    private final int mEventTagIdx;
    private final int mStatusIdx;
    private final int mPlayersIdx;
    private final int mPageViewIdx;
    private final int mLikeNumsIdx;
    private final int mICanNumsIdx;
    private final int mQuestionNumIdx;
    private final int mUpdateAtIdx;

    /**
     * The cursor must be non-null because its columns are read right here.
     */
    public TopAdapter(Context context, @NotNull Cursor cursor, OnItemClickListener listener) {
        mContext = context;
        mCursor = cursor;
        mListener = listener;

        mArticleIdIdx = mCursor.getColumnIndex(ArticleTable.ARTICLE_ID);
        mShortTitleIdx = mCursor.getColumnIndex(ArticleTable.SHORT_TITLE);
        mShortContentIdx = mCursor.getColumnIndex(ArticleTable.SHORT_CONTENT);
        mUserIconIdx = mCursor.getColumnIndex(ArticleTable.USER_ICON);
        mUserNicknameIdx = mCursor.getColumnIndex(ArticleTable.USER_NICKNAME);
        mEventTagIdx = mCursor.getColumnIndex(ArticleTable.EVENT_TAG);
        mStatusIdx = mCursor.getColumnIndex(ArticleTable.STATUS);
        mPlayersIdx = mCursor.getColumnIndex(ArticleTable.PLAYERS);
        mPageViewIdx = mCursor.getColumnIndex(ArticleTable.PAGE_VIEW);
        mLikeNumsIdx = mCursor.getColumnIndex(ArticleTable.LIKE_NUMS);
        mICanNumsIdx = mCursor.getColumnIndex(ArticleTable.I_CAN_NUMS);
        mQuestionNumIdx = mCursor.getColumnIndex(ArticleTable.QUESTION_NUMS);
        mUpdateAtIdx = mCursor.getColumnIndex(ArticleTable.UPDATED_AT);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_top, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // One cursor serves all rows, so it is repositioned before every read; any other reader,
        // such as onClick, must move it first too.
        mCursor.moveToPosition(position);

        // The avatar is loaded asynchronously by Picasso into the holder's image view.
        String iconUrl = mCursor.getString(mUserIconIdx);
        // With an empty URL a pending load is cancelled and the old avatar of a recycled row
        // cleared.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(mContext)
                   .load(iconUrl)
                   .transform(new RoundedCornerTransformation(3, 0))
                   .into(holder.mUserIconImg);
        } else {
            Picasso.with(mContext).cancelRequest(holder.mUserIconImg);
            holder.mUserIconImg.setImageDrawable(null);
        }
        holder.mUserNicknameTxt.setText(mCursor.getString(mUserNicknameIdx));
        // The stored update time is reformatted by LocalUtils before display.
        final String postDate = LocalUtils.changeDateToPunctuationDotString(mCursor.getString(mUpdateAtIdx));
        holder.mPostDateTxt.setText(postDate);
        // Public shows the setting label, while private and draft hide it; an unrecognised status
        // leaves the icon and label as the previous binding of this holder set them.
        switch (mCursor.getInt(mStatusIdx)) {
            case APIConstant.ARTICLE_STATUS_PUBLIC:
                holder.mPublishSettingImg.setImageResource(R.mipmap.ic_lock_open_black_18dp);
                holder.mPublishSettingTxt.setVisibility(View.VISIBLE);
                break;
            case APIConstant.ARTICLE_STATUS_PRIVATE:
                holder.mPublishSettingImg.setImageResource(R.mipmap.ic_lock_black_18dp);
                holder.mPublishSettingTxt.setVisibility(View.GONE);
                break;
            case APIConstant.ARTICLE_STATUS_DRAFT:
                holder.mPublishSettingImg.setImageResource(R.mipmap.draft);
                holder.mPublishSettingTxt.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        final String shortTitle = mCursor.getString(mShortTitleIdx);
        // Empty or null titles hide the view so no blank line takes space; the same pattern is
        // used for the event tag and the summary below.
        if (!TextUtils.isEmpty(shortTitle)) {
            holder.mTitleTxt.setVisibility(View.VISIBLE);
            holder.mTitleTxt.setText(shortTitle);
        } else {
            holder.mTitleTxt.setVisibility(View.GONE);
        }
        // Only solo and multi show a play style label; any other value hides it.
        switch (mCursor.getInt(mPlayersIdx)) {
            case APIConstant.PLAY_STYLE_SOLO:
                holder.mPlayStyleTxt.setVisibility(View.VISIBLE);
                holder.mPlayStyleTxt.setText(R.string.txt_play_style_solo);
                break;
            case APIConstant.PLAY_STYLE_MULTI:
                holder.mPlayStyleTxt.setVisibility(View.VISIBLE);
                holder.mPlayStyleTxt.setText(R.string.txt_play_style_multi);
                break;
            default:
                holder.mPlayStyleTxt.setVisibility(View.GONE);
                break;
        }
        final String eventTag = mCursor.getString(mEventTagIdx);
        if (!TextUtils.isEmpty(eventTag)) {
            holder.mEventTxt.setVisibility(View.VISIBLE);
            holder.mEventTxt.setText(eventTag);
        } else {
            holder.mEventTxt.setVisibility(View.GONE);
        }
        final String shortContent = mCursor.getString(mShortContentIdx);
        if (!TextUtils.isEmpty(shortContent)) {
            holder.mContentTxt.setVisibility(View.VISIBLE);
            holder.mContentTxt.setText(shortContent);
        } else {
            holder.mContentTxt.setVisibility(View.GONE);
        }
        // A fixed locale keeps the number formatting the same whatever the device language; the
        // same format resource is used for views, likes and the capture count.
        holder.mPageViewTxt.setText(String.format(Locale.JAPAN, mContext.getString(R.string.format_comma_separated_value), mCursor.getInt(mPageViewIdx)));
        holder.mLikeTxt.setText(String.format(Locale.JAPAN, mContext.getString(R.string.format_comma_separated_value), mCursor.getInt(mLikeNumsIdx)));
        holder.mCaptureTxt.setText(String.format(Locale.JAPAN, mContext.getString(R.string.format_comma_separated_value), mCursor.getInt(mICanNumsIdx)));
        // Only a positive count shows the button: a count of 5 shows "5", and 0 hides it.
        final int commentCount = mCursor.getInt(mQuestionNumIdx);
        if (commentCount > 0) {
            holder.mCommentCountBtn.setVisibility(View.VISIBLE);
            holder.mCommentCountBtn.setText(String.valueOf(commentCount));
        } else {
            holder.mCommentCountBtn.setVisibility(View.GONE);
        }

        // Drafts cannot be shared or have publishing settings changed; the else branch
        // restores both, since recycled rows may come from a draft.
        if (mCursor.getInt(mStatusIdx) == APIConstant.ARTICLE_STATUS_DRAFT) {
            holder.mPublishingSettingLinear.setEnabled(false);
            holder.mShareLinear.setEnabled(false);
            holder.mShareLinear.setAlpha(0.7f);
            holder.mPublishingSettingsLinear.setEnabled(false);
            holder.mPublishingSettingsLinear.setAlpha(0.7f);
        } else {
            holder.mPublishingSettingLinear.setEnabled(true);

            holder.mShareLinear.setEnabled(true);
            holder.mShareLinear.setAlpha(1f);

            holder.mPublishingSettingsLinear.setEnabled(true);
            holder.mPublishingSettingsLinear.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        // The count always reflects whichever cursor is current, so a swap changes it immediately
        // even before any notify call.
        return mCursor.getCount();
    }

    public void swapCursor(Cursor cursor) {
        // Closing first releases the previous cursor, which the adapter owns once it is handed
        // over; the null check in closeCursor lets it run after a null was swapped in.
        mCursor.close();
        mCursor = cursor;
    }

    public void closeCursor() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView mUserIconImg;
        public final TextView mUserNicknameTxt;
        public final TextView mPostDateTxt;
        public final LinearLayout mPublishingSettingLinear;
        public final ImageView mPublishSettingImg;
        public final TextView mPublishSettingTxt;
        public final TextView mTitleTxt;
        public final TextView mPlayStyleTxt;
        public final TextView mEventTxt;
        public final TextView mContentTxt;
        public final TextView mPageViewTxt;
        public final TextView mLikeTxt;
        public final TextView mCaptureTxt;
        public final Button mCommentCountBtn;
        public final LinearLayout mEditLinear;
        public final LinearLayout mShareLinear;
        public final LinearLayout mPublishingSettingsLinear;

        public ViewHolder(View view) {
            super(view);
            // The card itself is clickable, and it acts only if its root id is top_card_root.
            view.setOnClickListener(this);
            mUserIconImg = view.findViewById(R.id.top_img_user_icon);
            mUserNicknameTxt = view.findViewById(R.id.top_txt_user_nickname);
            mPostDateTxt = view.findViewById(R.id.top_txt_post_date);

            mPublishingSettingLinear = view.findViewById(R.id.top_linear_publishing_setting);
            // Each clickable area shares this holder as its listener and is told apart by view id
            // in onClick.
            mPublishingSettingLinear.setOnClickListener(this);
            mPublishSettingImg = view.findViewById(R.id.top_img_publishing_setting);
            mPublishSettingTxt = view.findViewById(R.id.top_txt_publishing_setting);
            mTitleTxt = view.findViewById(R.id.top_txt_title);
            mPlayStyleTxt = view.findViewById(R.id.top_txt_play_style);
            mEventTxt = view.findViewById(R.id.top_txt_event);
            mContentTxt = view.findViewById(R.id.top_txt_content);
            mPageViewTxt = view.findViewById(R.id.top_txt_page_view_count);
            mLikeTxt = view.findViewById(R.id.top_txt_like_count);
            mCaptureTxt = view.findViewById(R.id.top_txt_capture_count);
            mCommentCountBtn = view.findViewById(R.id.top_btn_comment_count);
            mCommentCountBtn.setOnClickListener(this);
            mEditLinear = view.findViewById(R.id.top_linear_edit);
            mEditLinear.setOnClickListener(this);
            mShareLinear = view.findViewById(R.id.top_linear_share);
            mShareLinear.setOnClickListener(this);
            mPublishingSettingsLinear = view.findViewById(R.id.top_linear_publishing_settings);
            mPublishingSettingsLinear.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position indexes the current cursor; right after the cursor is swapped,
            // before the next layout pass, there is none and the tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Every branch moves the cursor to the holder's adapter position before reading,
            // because binding leaves the cursor on whichever row was bound last.
            switch (v.getId()) {
                case R.id.top_card_root:
                    mCursor.moveToPosition(getAdapterPosition());
                    final String selectedArticleId = mCursor.getString(mArticleIdIdx);
                    mListener.onContentClick(selectedArticleId);
                    break;
                case R.id.top_btn_comment_count:
                    mCursor.moveToPosition(getAdapterPosition());

                    final String commentArticleId = mCursor.getString(mArticleIdIdx);
                    // The short title is passed as stored and may be null or empty, since binding
                    // shows such titles as hidden instead of rejecting them.
                    final String commentArticleTitle = mCursor.getString(mShortTitleIdx);
                    mListener.onCommentCountClick(commentArticleId, commentArticleTitle);
                    break;
                case R.id.top_linear_edit:
                    mCursor.moveToPosition(getAdapterPosition());

                    final String editArticleId = mCursor.getString(mArticleIdIdx);
                    mListener.onEditClick(editArticleId);
                    break;
                case R.id.top_linear_share:
                    mCursor.moveToPosition(getAdapterPosition());

                    final String shareArticleId = mCursor.getString(mArticleIdIdx);
                    mListener.onShareClick(shareArticleId);
                    break;
                // The header setting area and the settings button in the footer lead to the same
                // callback.
                case R.id.top_linear_publishing_settings:
                case R.id.top_linear_publishing_setting:
                    mCursor.moveToPosition(getAdapterPosition());

                    final String settingArticleId = mCursor.getString(mArticleIdIdx);
                    mListener.onPublishingSettingClick(settingArticleId);
                    break;
            }
        }
    }

    /**
     * Every callback receives the article id read from the current cursor row at the time of the
     * tap.
     */
    public interface OnItemClickListener {

        void onContentClick (String articleId);

        void onCommentCountClick (String articleId, String articleTitle);

        void onEditClick (String articleId);

        void onShareClick (String articleId);

        void onPublishingSettingClick (String articleId);
    }
}
