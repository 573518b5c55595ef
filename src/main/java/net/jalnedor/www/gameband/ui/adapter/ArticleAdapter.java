/*
 * Backs an article editor list: each ArticleEditContent row is shown by a text, attribute, video
 * or image holder, chosen by the row's data type. Text rows are edited in a SelectableEditText
 * whose holder rewrites the shared list as the user types, splitting rows on line breaks in
 * afterTextChanged and merging or removing rows in onClickDeleteAfterDeleteAllText, then notifies
 * the RecyclerView. Holders record the focused row, its data type, cursor and selection in adapter
 * fields. onBindViewHolder reads these fields back to restore focus and selection when that row is
 * rebound. User actions and finished media loads go out through OnItemClickListener.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.ui.fragment.ArticleFragment;
import net.jalnedor.www.gameband.ui.view.SelectableEditText;
import net.jalnedor.www.gameband.util.LocalUtils;
import net.jalnedor.www.gameband.util.VideoPlayer;

public class ArticleAdapter extends RecyclerView.Adapter {
    private static final String TAG = ArticleAdapter.class.getSimpleName();
    /**
     * Line separator of the running platform, searched for in typed text to detect line breaks in
     * titles, headings and body paragraphs.
     */
    private static final String BR = System.getProperty("line.separator");

    /**
     * Row index treated as being edited; onBindViewHolder restores focus and cursor only on this
     * row. It starts at 0 and is set to -1 when a line break ends title editing.
     */
    private int mFocusPosition = 0;
    private int mFocusDataType = 0;
    /**
     * Caret offset restored on the focused row at bind time, written by the focus, text-change and
     * delete handlers.
     */
    private int mCursorPosition = 0;
    /**
     * Selection bounds reported by SelectableEditText; when start differs from end, bind restores
     * a range instead of a caret.
     */
    private int mSelectedStart = 0;
    private int mSelectedEnd = 0;

    private final Context mContext;
    private final OnItemClickListener mListener;
    private final float mFontSizeH2;
    private final float mFontSizeH3;
    private final float mFontSizeH4;
    private final int mFirstParagraphOfBody;
    private final DisplayMetrics mWindowSize;
    private List<ArticleEditContent> mArticleEditContents;

    public ArticleAdapter(Context context, List<ArticleEditContent> articleEditContents, boolean selectsPlayers, OnItemClickListener listener) {
        mContext = context;
        mArticleEditContents = articleEditContents;
        mListener = listener;
        mFontSizeH2 = context.getResources().getDimension(R.dimen.font_size_xx_large);
        mFontSizeH3 = context.getResources().getDimension(R.dimen.font_size_large);
        mFontSizeH4 = context.getResources().getDimension(R.dimen.font_size_middle);
        // Row that shows the body hint: INDEX_FIRST_PARAGRAPH_TEXT when selectsPlayers is true,
        // otherwise row 2.
        mFirstParagraphOfBody = selectsPlayers ? ArticleEditContent.INDEX_FIRST_PARAGRAPH_TEXT : 2;
        // Window width is used to give each text row a minimum width near the full screen.
        mWindowSize = LocalUtils.getWindowSize(context);
    }

    /**
     * The view type is the row's data type, from getItemViewType. Title, headline, subhead and
     * text share one text layout, event and play style share the attribute layout, and movie gets
     * the video layout. Any other type falls through to the image holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0:タイトル 1:本文 2:見出し 3:小見出し
        if (viewType == ArticleFragment.DATA_TYPE_TITLE
                || viewType == ArticleFragment.DATA_TYPE_HEADLINE
                || viewType == ArticleFragment.DATA_TYPE_SUBHEAD
                || viewType == ArticleFragment.DATA_TYPE_TEXT) {
            return new TextViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_article_text, parent, false));
        } else if (viewType == ArticleFragment.DATA_TYPE_EVENT
                || viewType == ArticleFragment.DATA_TYPE_PLAY_STYLE) {
            return new AttributeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_article_attribute, parent, false));
        } else if (viewType == ArticleFragment.DATA_TYPE_MOVIE) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_article_video, parent, false));
        }

        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_article_image, parent, false));
    }

    /**
     * Binds by holder class. Text holders get their styling and text, and get focus and selection
     * back if they are the focused row. Attribute rows are filled by position. Video rows are
     * handed to the holder. Image rows load through Picasso.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArticleEditContent editContent = mArticleEditContents.get(position);

        if (holder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;

            textViewHolder.mInputTextEdit.setTag(position);

            // ヒントメッセージの設定
            if (position == ArticleEditContent.INDEX_TITLE) {
                textViewHolder.mInputTextEdit.setHint(mContext.getString(R.string.hint_title));
            } else if (position == mFirstParagraphOfBody) {
                textViewHolder.mInputTextEdit.setHint(mContext.getString(R.string.hint_input_body));
            } else {
                textViewHolder.mInputTextEdit.setHint("");
            }

            // These layout params are changed in place, so each style branch below must set the
            // margins again.
            RecyclerView.LayoutParams itemViewParams = (RecyclerView.LayoutParams) textViewHolder.itemView.getLayoutParams();

            // Every branch sets the same group of properties: background, margins, bar visibility,
            // min width, padding, typeface and size. So a recycled holder keeps no styling from an
            // earlier bind.
            switch (editContent.getDataType()) {
                case ArticleFragment.DATA_TYPE_TITLE: // タイトル
                    textViewHolder.itemView.setBackgroundResource(0); // 罫線なし
                    itemViewParams.setMargins(0, 0, 0, 0); // 上下の余白なし
                    textViewHolder.mSubheadView.setVisibility(View.GONE); // 見出し用のラインを非表示
                    textViewHolder.mInputTextEdit.setMinWidth(mWindowSize.widthPixels - LocalUtils.dpToPx(32)); // 最小横幅（プレースホルダー横幅）設定
                    textViewHolder.mInputTextEdit.setBackgroundResource(0); // 背景線なし
                    textViewHolder.mInputTextEdit.setPadding(0, LocalUtils.dpToPx(2), 0, LocalUtils.dpToPx(2)); // プレースホルダー横幅分padding設定
                    textViewHolder.mInputTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSizeH2); // 見出し文字サイズ設定
                    textViewHolder.mInputTextEdit.setTypeface(textViewHolder.mInputTextEdit.getTypeface(), Typeface.BOLD); // 文字太めに設定
                    break;
                case ArticleFragment.DATA_TYPE_HEADLINE: // 見出し
                    textViewHolder.itemView.setBackgroundResource(0); // 罫線なし
                    itemViewParams.setMargins(0, 0, 0, 0); // 上下の余白なし
                    textViewHolder.mSubheadView.setVisibility(View.GONE); // 見出し用のラインを非表示
                    textViewHolder.mInputTextEdit.setMinWidth(mWindowSize.widthPixels - LocalUtils.dpToPx(32)); // 最小横幅（プレースホルダー横幅）設定
                    textViewHolder.mInputTextEdit.setBackgroundResource(R.drawable.shape_gray_cc_rectangle); // 背景線あり
                    textViewHolder.mInputTextEdit.setPadding(LocalUtils.dpToPx(8), LocalUtils.dpToPx(2), LocalUtils.dpToPx(8), LocalUtils.dpToPx(2)); // プレースホルダー横幅分padding設定
                    textViewHolder.mInputTextEdit.setTypeface(textViewHolder.mInputTextEdit.getTypeface(), Typeface.BOLD); // 文字太めに設定
                    textViewHolder.mInputTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSizeH2); // 文字サイズ設定
                    break;
                case ArticleFragment.DATA_TYPE_SUBHEAD: // 小見出し
                    textViewHolder.itemView.setBackgroundResource(0); // 罫線なし
                    itemViewParams.setMargins(0, 0, 0, 0); // 上下の余白なし
                    textViewHolder.mSubheadView.setVisibility(View.VISIBLE); // 見出し用のラインを表示
                    // Only the subhead shows its bar, and it reserves 52dp of window width where
                    // the other styles reserve 32dp.
                    textViewHolder.mInputTextEdit.setMinWidth(mWindowSize.widthPixels - LocalUtils.dpToPx(52)); // 最小横幅（プレースホルダー横幅）設定
                    textViewHolder.mInputTextEdit.setBackgroundResource(0); // 背景線なし
                    textViewHolder.mInputTextEdit.setPadding(LocalUtils.dpToPx(0), LocalUtils.dpToPx(2), LocalUtils.dpToPx(0), LocalUtils.dpToPx(2)); // プレースホルダー横幅分padding設定
                    textViewHolder.mInputTextEdit.setTypeface(textViewHolder.mInputTextEdit.getTypeface(), Typeface.BOLD); // 文字太めに設定
                    textViewHolder.mInputTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSizeH3); // 文字サイズ設定
                    break;
                default:
                    textViewHolder.itemView.setBackgroundResource(R.drawable.bg_cell); // 罫線あり
                    itemViewParams.setMargins(LocalUtils.dpToPx(2), LocalUtils.dpToPx(2), LocalUtils.dpToPx(2), LocalUtils.dpToPx(2)); // 上下の余白あり
                    textViewHolder.mSubheadView.setVisibility(View.GONE); // 見出し用のラインを非表示
                    textViewHolder.mInputTextEdit.setMinWidth(mWindowSize.widthPixels - LocalUtils.dpToPx(32)); // 最小横幅（プレースホルダー横幅）設定
                    textViewHolder.mInputTextEdit.setBackgroundResource(0); // 背景線なし
                    textViewHolder.mInputTextEdit.setPadding(0, 0, 0, 0); // プレースホルダー横幅分padding設定
                    textViewHolder.mInputTextEdit.setTypeface(textViewHolder.mInputTextEdit.getTypeface(), Typeface.NORMAL); // 文字標準に設定
                    textViewHolder.mInputTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSizeH4); // 文字サイズ設定
                    break;
            }

            // setText also runs this holder's afterTextChanged, which compares the new text with
            // the model text. Loading the model's own text therefore does not count as a user
            // change.
            textViewHolder.mInputTextEdit.setText(editContent.getText());

            //テキストボックスを編集中の場合
            if (position == getFocusPosition()) {
                // Values saved by the holder callbacks before the row was rebound, read back now
                // to put the user's caret or selection where it was.
                int selectedStart = getSelectedStart();
                int selectedEnd = getSelectedEnd();
                int cursorPos = getCursorPosition();

                if (!textViewHolder.mInputTextEdit.hasFocus()) {
                    // The focus request is posted so that it runs after binding returns. When
                    // focus arrives, onFocusChange records this row again and notifies the
                    // listener.
                    textViewHolder.mInputTextEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            textViewHolder.mInputTextEdit.requestFocus();
                        }
                    });
                }

                // A saved caret past the end of the text is skipped, because setSelection rejects
                // out-of-range offsets. For example, caret 5 on the text "abc" leaves the
                // selection untouched.
                if (cursorPos <= textViewHolder.mInputTextEdit.getText().length()) {
                    if (selectedStart == selectedEnd) {
                        textViewHolder.mInputTextEdit.setSelection(cursorPos); // カーソル位置
                    } else {
                        textViewHolder.mInputTextEdit.setSelection(selectedStart, selectedEnd); // 範囲選択
                    }
                }
            }
        } else if (holder instanceof AttributeViewHolder) {
            AttributeViewHolder attributeViewHolder = (AttributeViewHolder) holder;

            // Attribute rows are recognised by their fixed list index, not by data type.
            switch (position) {
                case ArticleEditContent.INDEX_EVENT: // イベント
                    if (editContent.getEvent() != null) {
                        attributeViewHolder.mAttributeTxt.setText(editContent.getEvent().getTag());
                    } else {
                        attributeViewHolder.mAttributeTxt.setText(R.string.txt_select_event);
                    }

                    break;
                case ArticleEditContent.INDEX_PLAY_STYLE: // プレイスタイル
                    String playStyleStr;

                    // Any play style other than solo or multi shows the prompt to choose.
                    switch (editContent.getPlayStyle()) {
                        case APIConstant.PLAY_STYLE_SOLO:
                            playStyleStr = mContext.getString(R.string.txt_solo);
                            break;
                        case APIConstant.PLAY_STYLE_MULTI:
                            playStyleStr = mContext.getString(R.string.txt_multi);
                            break;
                        default:
                            playStyleStr = mContext.getString(R.string.txt_select_multi_or_solo);
                            break;
                    }

                    attributeViewHolder.mAttributeTxt.setText(playStyleStr);
                    break;
            }
        } else if (holder instanceof VideoViewHolder) {
            final VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.bind(editContent);
        } else {
            final ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            // On success the holder's current adapter position is reported, so the listener can
            // react once the image is in place. Load errors are ignored.
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    mListener.onImageLoaded(imageViewHolder.getAdapterPosition());
                }

                @Override
                public void onError() {
                }
            };

            //　画像ロード時にローカルデータを優先に取得
            if (!TextUtils.isEmpty(editContent.getImagePath())) {
                // A readable local file wins. The web URL is used only when the file can't be read
                // and the URL is not empty.
                File file = new File(editContent.getImagePath());

                //　取得できれば読み込み
                if (file.canRead()) {
                    Picasso.with(mContext).load(file).into(imageViewHolder.mThumbnailImg, callback);
                } else {
                    // 失敗する場合WEBから取得
                    if (!TextUtils.isEmpty(editContent.getImageUrl())) {
                        Picasso.with(mContext).load(editContent.getImageUrl()).into(imageViewHolder.mThumbnailImg, callback);
                    }
                }

            } else {
                //　ローカルパスがない場合はWEB上から取得
                Picasso.with(mContext).load(editContent.getImageUrl()).into(imageViewHolder.mThumbnailImg, callback);


            }
        }
    }

    /**
     * Stops playback when a video row scrolls away and its holder goes back to the pool.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // プレイヤーの再生停止
        if (holder instanceof VideoViewHolder) {
            VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
            videoViewHolder.mVideoPlayer.stop();
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of failing.
        return mArticleEditContents != null ? mArticleEditContents.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the data type as the view type keeps holders pooled per type, and lets
        // onCreateViewHolder choose a layout from it.
        return mArticleEditContents.get(position).getDataType();
    }

    public int getFocusPosition() {
        return mFocusPosition;
    }

    /**
     * Only records the index; no row is rebound here, so the change shows at the next bind.
     */
    public void setFocusPosition(int focusPosition) {
        this.mFocusPosition = focusPosition;
    }

    public int getFocusDataType() {
        return mFocusDataType;
    }

    public void setFocusDataType(int focusDataType) {
        this.mFocusDataType = focusDataType;
    }

    public int getCursorPosition() {
        return mCursorPosition;
    }

    /**
     * Cursor and selection setters are private, so only the holder callbacks in this adapter write
     * them.
     */
    private void setCursorPosition(int cursorPosition) {
        this.mCursorPosition = cursorPosition;
    }

    public int getSelectedStart() {
        return mSelectedStart;
    }

    private void setSelectedStart(int selectedStart) {
        this.mSelectedStart = selectedStart;
    }

    public int getSelectedEnd() {
        return mSelectedEnd;
    }

    private void setSelectedEnd(int selectedEnd) {
        this.mSelectedEnd = selectedEnd;
    }

    public int getFirstParagraphOfBody() {
        return mFirstParagraphOfBody;
    }

    /**
     * Returns the live list that the holders change while editing, not a copy.
     */
    public List<ArticleEditContent> getArticleEditContents() {
        return mArticleEditContents;
    }

    /**
     * Only swaps the reference; the adapter does not refresh its views here.
     */
    public void setArticleEditContents(List<ArticleEditContent> articleEditContents) {
        this.mArticleEditContents = articleEditContents;
    }

    /**
     * Callbacks from the holders. The three-argument onFocusEditView comes from text focus changes
     * with the previous and new row. The one-argument form comes from image, video and attribute
     * taps.
     */
    public interface OnItemClickListener {
        void onFocusEditView(int sectionType);

        void onFocusEditView(int sectionType, int beforeFocusPosition, int focusPosition);

        void onClickFocusedEditText();

        void onDeleteImageClick(int position, ArticleEditContent editContent);

        void onEventClick(String eventId);

        void onPlayStyleClick(int playStyle);

        void onSelectedText();

        void onChangedText();

        void onImageLoaded(int position);

        void onDeleteVideoClick(int position, ArticleEditContent articleEditContent);

        void onVideoLoaded(int adapterPosition);
    }

    /**
     * One holder object is every listener of its edit text. It keeps the shared focus, cursor and
     * selection fields current and turns typed or deleted line breaks into row inserts and
     * removals.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener, SelectableEditText.OnSelectTextListener, TextView.OnEditorActionListener,
            View.OnFocusChangeListener, TextWatcher {

        final View mSubheadView;
        final SelectableEditText mInputTextEdit;

        TextViewHolder(View textView) {
            super(textView);

            // The bar is shown only for subheads, by onBindViewHolder.
            mSubheadView = textView.findViewById(R.id.article_view_subhead_bar);
            mInputTextEdit = textView.findViewById(R.id.article_edit_text);

            // Listeners are attached once per holder. So every callback looks up its row with
            // getLayoutPosition instead of keeping a bound position.
            mInputTextEdit.setOnSelectTextListener(this);
            mInputTextEdit.setOnFocusChangeListener(this);
            mInputTextEdit.addTextChangedListener(this);
            mInputTextEdit.setOnClickListener(this);
            mInputTextEdit.setOnLongClickListener(this);
            mInputTextEdit.setOnEditorActionListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder with no layout position (its row was just removed) has no row to act on.
            int position = getLayoutPosition();
            if (position == RecyclerView.NO_POSITION) return;
            // The data type is read before the range test below, so the NO_POSITION guard above is
            // what keeps this lookup in range.
            int dataType = mArticleEditContents.get(position).getDataType();

            // 対象外のデータであれば処理しない
            if (position < 0 || position >= getItemCount() || !(view.hasFocus() && dataType == ArticleFragment.DATA_TYPE_HEADLINE || dataType == ArticleFragment.DATA_TYPE_SUBHEAD || dataType == ArticleFragment.DATA_TYPE_TEXT)) {
                // With && binding tighter than ||, focus is required only for headline rows.
                // Subhead and text rows always pass, and title rows never reach the listener. For
                // example, a tap on an unfocused text row still calls onClickFocusedEditText.
                return;
            }

            mListener.onClickFocusedEditText();
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false so the edit text's own long-press handling, such as text selection,
            // still runs after the listener.
            mListener.onSelectedText();
            return false;
        }

        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Returning false leaves every editor action to the default handling.
            return false;
        }

        @Override
        public void onSelectionText(EditText editText, int selectionStart, int selectionEnd) {
            // The bounds are stored without a row index, and bind applies them only to whatever
            // row mFocusPosition names.
            setSelectedStart(selectionStart);
            setSelectedEnd(selectionEnd);
        }

        /**
         * Removes an emptied row, or joins it to the row above. Focus and cursor move to the row
         * above, and the RecyclerView is notified.
         */
        @Override
        public void onClickDeleteAfterDeleteAllText(EditText editText) {
            final int currentPos = getLayoutPosition();
            final int belowPos = currentPos;
            final int abovePos = currentPos - 1;

            // タイトル・属性行までは処理しない
            if (currentPos <= ArticleEditContent.INDEX_PLAY_STYLE) {
                return;
            }

            ArticleEditContent belowEditContent = mArticleEditContents.get(belowPos);
            final int belowEditType = belowEditContent.getDataType();
            ArticleEditContent aboveEditContent;

            // Only text-like rows are merged, so image, video and attribute rows are left alone.
            if (!(belowEditType == ArticleFragment.DATA_TYPE_TEXT || belowEditType == ArticleFragment.DATA_TYPE_SUBHEAD || belowEditType == ArticleFragment.DATA_TYPE_HEADLINE)) {
                return;
            }

            // 現在の行を昇順に全削除する場合
            if (abovePos + 1 < mArticleEditContents.size() && belowEditContent.getText().length() == 0) {
                mArticleEditContents.remove(belowPos);
                setFocusPosition(abovePos);
                aboveEditContent = mArticleEditContents.get(abovePos);
                int aboveEditType = aboveEditContent.getDataType();
                if (aboveEditType == ArticleFragment.DATA_TYPE_TEXT || aboveEditType == ArticleFragment.DATA_TYPE_SUBHEAD || aboveEditType == ArticleFragment.DATA_TYPE_HEADLINE) {
                    setCursorPosition(aboveEditContent.getText().length());
                } else {
                    setCursorPosition(0);
                }
                // The removal is announced first, then the row above is rebound so that
                // onBindViewHolder restores focus and caret on it.
                notifyItemRemoved(currentPos);
                notifyItemChanged(abovePos);
            } else {
                // 上の行と結合する
                int editType = mArticleEditContents.get(currentPos - 1).getDataType();
                switch (editType) {
                    case ArticleFragment.DATA_TYPE_TEXT: // 本文
                        // The caret is taken from the old length before appending, so it lands at
                        // the join. For example, "Hi" plus "there" gives "Hithere" with caret 2.
                        setCursorPosition(mArticleEditContents.get(currentPos - 1).getText().length());
                        // The cast holds only while the model text is a SpannableStringBuilder, as
                        // the Editable copies written in afterTextChanged are.
                        SpannableStringBuilder editableBody = (SpannableStringBuilder) mArticleEditContents.get(currentPos - 1).getText();
                        editableBody.append(belowEditContent.getText());
                        mArticleEditContents.remove(belowPos);
                        setFocusPosition(abovePos);
                        notifyItemRemoved(currentPos);
                        notifyItemChanged(abovePos);
                        break;
                    case ArticleFragment.DATA_TYPE_HEADLINE: // 見出し
                    case ArticleFragment.DATA_TYPE_SUBHEAD: // 小見出し
                        // Above a heading, a lower row that starts with a break longer than one
                        // character only loses that break and stays in the list. Otherwise every
                        // break is stripped from it, and it is appended to the heading and
                        // removed.
                        setCursorPosition(mArticleEditContents.get(currentPos - 1).getText().length());

                        // 先頭の改行コードを削除
                        if (belowEditContent.getText().length() > 1 && TextUtils.indexOf(belowEditContent.getText(), BR) == 0) {
                            ((SpannableStringBuilder) belowEditContent.getText()).delete(0, 1);
                        } else {
                            // The heading text is appended to in place; its model object is
                            // changed directly.
                            SpannableStringBuilder editable = (SpannableStringBuilder) mArticleEditContents.get(currentPos - 1).getText();
                            int startEndBR = TextUtils.indexOf(belowEditContent.getText(), BR); // 先頭以外にある改行コードを判別

                            // Each pass deletes the first break still left until none is found.
                            // For example, "ab\ncd\n" becomes "abcd" before it is appended.
                            if (startEndBR > 0) {
                                int brPos = 0;
                                while (brPos >= 0) {
                                    brPos = TextUtils.indexOf(belowEditContent.getText(), BR);
                                    if (brPos >= 0) {
                                        ((SpannableStringBuilder) belowEditContent.getText()).delete(brPos, brPos + 1);
                                    }
                                }
                            }
                            editable.append(belowEditContent.getText());
                            mArticleEditContents.remove(belowPos);
                            notifyItemRemoved(currentPos);
                        }
                        // Both paths end on the row above, which is rebound so that focus and
                        // caret are restored there.
                        setFocusPosition(abovePos);
                        notifyItemChanged(abovePos);
                        break;
                }
            }
        }

        /**
         * Only focus gains are handled. The previous focus row is passed to the listener along
         * with the new one, and losing focus changes no state.
         */
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            int position = getLayoutPosition();

            if (position < 0 || position >= getItemCount()) {
                return;
            }

            EditText editText = (EditText) view;
            int dataType = mArticleEditContents.get(position).getDataType();

            // フォーカスを得た場合
            if (hasFocus) {
                int beforeFocusPos = getFocusPosition();
                setFocusPosition(position);
                setFocusDataType(dataType);
                // The caret at the moment of focus is saved, so a later rebind of this row keeps
                // it.
                setCursorPosition(editText.getSelectionStart()); // カーソルの位置取得
                mListener.onFocusEditView(dataType, beforeFocusPos, position);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        /**
         * Checks every edit against the row's data type. Titles drop line breaks and end editing.
         * A double break in body text splits off new rows. A break in a heading moves the rest
         * into a new body row. In all other cases a copy of the text is saved.
         */
        @Override
        public void afterTextChanged(Editable editable) {
            SelectableEditText changedEditText;

            int position = getLayoutPosition();
            // Covers a holder with no layout position, such as during removal, when there is no
            // model row to update.
            if (position < 0) {
                return;
            }

            // Only a real difference from the model is reported as a change, so rebinding the same
            // text stays silent.
            if (!TextUtils.equals(editable, mArticleEditContents.get(position).getText())) {
                mListener.onChangedText();
            }

            switch (mArticleEditContents.get(position).getDataType()) {
                // 投稿タイトル: EditTextに含まれる改行が１つ、またはそれ以上の場合は改行コードを削除する
                case ArticleFragment.DATA_TYPE_TITLE:
                    // Only the first break is deleted here. Deleting from the Editable runs this
                    // watcher again, so any further break is removed on that nested call.
                    if (editable.length() >= 1 && TextUtils.indexOf(editable, BR) >= 0) {
                        int editPos = TextUtils.indexOf(editable, BR);
                        mInputTextEdit.getEditableText().delete(editPos, editPos + 1);
                        mArticleEditContents.get(position).setText(mInputTextEdit.getEditableText());
                        // タイトルの改行で編集状態を解除する
                        setFocusPosition(-1);
                        setCursorPosition(0);
                        // Hiding the keyboard and clearing focus with a focus position of -1 means
                        // no row gets focus back on the next bind.
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mInputTextEdit.getWindowToken(), 0);
                        mInputTextEdit.clearFocus();
                    } else {
                        // The model gets a new Editable copy, so later typing in the view does not
                        // change the stored text directly.
                        mArticleEditContents.get(position).setText(Editable.Factory.getInstance().newEditable(editable));
                    }
                    break;
                // 本文:EditTextに含まれる文字列が２行、またはそれ以上の場合はEditTextを削除し新たなEditTextを生成する
                case ArticleFragment.DATA_TYPE_TEXT:
                    String doubleLineBreak = BR + BR;
                    int startBRPos;

                    // Each double break starts a new body row. For example, "A\n\nB\n\nC" keeps
                    // "A" here and inserts rows "B" and "C" below it.
                    if (editable.length() >= 2 && TextUtils.indexOf(editable, doubleLineBreak) >= 0) {
                        int dLBRPos = 0;
                        // count-1 is the number of rows added so far. New rows go in at
                        // position+count, so they stay in text order.
                        int count = 1;
                        int deletePos = 0;

                        while (dLBRPos >= 0) {
                            startBRPos = TextUtils.indexOf(editable, doubleLineBreak, dLBRPos); // 次に二つ改行がある箇所を取得
                            if (count == 1) {
                                // The first double break marks where this row's own text ends;
                                // everything from it on is cut after the loop.
                                deletePos = startBRPos;
                            }

                            if (startBRPos >= 0) {
                                // EditTextに含まれる新しい文字列を生成
                                SpannableStringBuilder stringBuilder = new SpannableStringBuilder("");

                                // 二つ改行部分から次に二つ改行があるまでの文字列を生成
                                int endBRPos = TextUtils.indexOf(editable, doubleLineBreak, startBRPos + doubleLineBreak.length()); // 次に来る二つ改行を取得

                                // 引数のcharSequenceは改行付きなので改行削除
                                if (endBRPos >= 0) {
                                    // The new row holds the text between this double break and the
                                    // next one, or up to the end, without the breaks themselves.
                                    stringBuilder.append(editable, startBRPos + doubleLineBreak.length(), endBRPos);
                                } else {
                                    stringBuilder.append(editable, startBRPos + doubleLineBreak.length(), editable.length());
                                }

                                ArticleEditContent editContent = new ArticleEditContent();
                                editContent.setDataType(ArticleFragment.DATA_TYPE_TEXT);
                                editContent.setText(stringBuilder);
                                mArticleEditContents.add(position + count, editContent);

                                // The search resumes past this break pair. A miss sets dLBRPos to
                                // -1 and ends the loop.
                                dLBRPos = startBRPos + doubleLineBreak.length();
                                count++;
                            } else {
                                dLBRPos = startBRPos;
                            }
                        }
                        // Cutting the Editable runs this watcher again. The shorter text no longer
                        // holds a double break, so that nested call takes the plain branch.
                        mInputTextEdit.getEditableText().delete(deletePos, editable.length());
                        mArticleEditContents.get(position).setText(mInputTextEdit.getEditableText());
                        // 編集中のフォーカス, カーソルポジションを差し替え
                        setFocusPosition(position + count - 1);
                        setCursorPosition(0);
                        notifyItemRangeInserted(position + 1, count - 1);
                    } else {
                        // The caret is tracked only for the row that owns focus, so edits to other
                        // rows do not move it.
                        if (position == getFocusPosition()) {
                            setCursorPosition(mInputTextEdit.getSelectionEnd());
                        }

                        mArticleEditContents.get(position).setText(Editable.Factory.getInstance().newEditable(editable));
                    }
                    break;
                // 見出し、小見出し: EditTextに含まれる改行が１つ、またはそれ以上の場合は次の行へ移動する
                case ArticleFragment.DATA_TYPE_HEADLINE:
                case ArticleFragment.DATA_TYPE_SUBHEAD:
                    // The first break splits the heading. For example, "Title\nmore" leaves
                    // "Title" as the heading and puts "more" in a new body row below, where focus
                    // moves with caret 0.
                    if (editable.length() >= 1 && TextUtils.indexOf(editable, BR) >= 0) {
                        changedEditText = mInputTextEdit;
                        startBRPos = TextUtils.indexOf(editable, BR);
                        // The tail is copied before the delete, because deleting changes this same
                        // Editable.
                        Spanned changedText = new SpannedString(editable.subSequence(startBRPos + 1, editable.length()));
                        changedEditText.getEditableText().delete(startBRPos, editable.length());
                        mArticleEditContents.get(position).setText(changedEditText.getEditableText());

                        ArticleEditContent editContent = new ArticleEditContent();
                        editContent.setDataType(ArticleFragment.DATA_TYPE_TEXT);
                        editContent.setText(changedText);
                        mArticleEditContents.add(position + 1, editContent);

                        setFocusPosition(position + 1);
                        setCursorPosition(0);
                        notifyItemInserted(position + 1);
                    } else {
                        if (position == getFocusPosition()) {
                            setCursorPosition(mInputTextEdit.getSelectionEnd());
                        }

                        mArticleEditContents.get(position).setText(Editable.Factory.getInstance().newEditable(editable));
                    }
                    break;
            }
        }
    }

    /**
     * Plays one row's video through a VideoPlayer made per holder. It reports readiness through
     * onVideoLoaded and stops playback when the clip ends.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final VideoPlayer mVideoPlayer;
        private final ImageButton mDeleteImgBtn;

        VideoViewHolder(View itemView) {
            super(itemView);
            mDeleteImgBtn = itemView.findViewById(R.id.article_imgbtn_delete_image);
            mDeleteImgBtn.setOnClickListener(this);

            mVideoPlayer = new VideoPlayer(itemView.getContext(), itemView.findViewById(R.id.article_video));
            mVideoPlayer.setPlayerStateChangeListener(new VideoPlayer.PlayerStateChangeListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    switch (playbackState) {
                        case ExoPlayer.STATE_READY: // 再生準備完了
                            // Reports the current layout position so the listener can tell which
                            // row's video became ready.
                            mListener.onVideoLoaded(getLayoutPosition());
                            break;
                        case ExoPlayer.STATE_ENDED: // 再生終了
                            mVideoPlayer.stop();
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        /**
         * Expects the row to carry a Video; the field read fails when getVideo returns null.
         */
        void bind(ArticleEditContent editContent) {
            Video video = editContent.getVideo();
            mVideoPlayer.setVideoPath(video.videoPath);
            mVideoPlayer.stop();
        }

        /**
         * Only the delete button has this listener. The delete is reported first, and then this
         * row becomes the focused movie row.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.article_imgbtn_delete_image:
                    if (getLayoutPosition() == RecyclerView.NO_POSITION) return;
                    mListener.onDeleteVideoClick(getLayoutPosition(), mArticleEditContents.get(getLayoutPosition()));
                    break;
            }

            setFocusPosition(getLayoutPosition());
            setFocusDataType(ArticleFragment.DATA_TYPE_MOVIE);
            mListener.onFocusEditView(ArticleFragment.DATA_TYPE_MOVIE);
        }
    }

    /**
     * Shows one image row. A tap anywhere on the row makes it the focused image row, and a tap on
     * its delete button also reports the delete first.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView mThumbnailImg;
        public final ImageButton mDeleteImgBtn;

        public ImageViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);
            mThumbnailImg = itemView.findViewById(R.id.article_img_thumbnail);
            mDeleteImgBtn = itemView.findViewById(R.id.article_imgbtn_delete_image);
            mDeleteImgBtn.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // 画像の削除
            switch (view.getId()) {
                case R.id.article_imgbtn_delete_image:
                    int position = getLayoutPosition();
                    // Without a layout position there is no row to delete or focus, so the tap is
                    // dropped.
                    if (position == RecyclerView.NO_POSITION) return;
                    ArticleEditContent articleEditContent = mArticleEditContents.get(position);
                    mListener.onDeleteImageClick(position, articleEditContent);
                    break;
            }
            setFocusPosition(getLayoutPosition());
            setFocusDataType(ArticleFragment.DATA_TYPE_IMAGE);
            mListener.onFocusEditView(ArticleFragment.DATA_TYPE_IMAGE);
        }
    }

    /**
     * Shows the event or play style choice. Tapping the row marks it focused and asks the listener
     * to open the matching picker.
     */
    public class AttributeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView mAttributeTxt;

        public AttributeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mAttributeTxt = itemView.findViewById(R.id.article_txt_attribute);
        }

        @Override
        public void onClick(View view) {
            // Acts only when the clicked view has the attribute row id, which the row's root view
            // must carry.
            if (view.getId() != R.id.article_linear_attribute) {
                return;
            }

            int position = getLayoutPosition();
            ArticleEditContent articleEditContent;

            // The focus index is set before the switch, even when the position is neither
            // attribute row.
            setFocusPosition(position);

            switch (position) {
                case ArticleEditContent.INDEX_EVENT: // イベント
                    setFocusDataType(ArticleFragment.DATA_TYPE_EVENT);
                    mListener.onFocusEditView(ArticleFragment.DATA_TYPE_EVENT);

                    articleEditContent = mArticleEditContents.get(position);
                    // eventId stays null when no event is chosen yet, so the listener gets null in
                    // that case.
                    String eventId = null;

                    if (articleEditContent.getEvent() != null) {
                        eventId = articleEditContent.getEvent().getId();
                    }

                    mListener.onEventClick(eventId);
                    break;
                case ArticleEditContent.INDEX_PLAY_STYLE: // プレイスタイル
                    setFocusDataType(ArticleFragment.DATA_TYPE_PLAY_STYLE);
                    mListener.onFocusEditView(ArticleFragment.DATA_TYPE_PLAY_STYLE);

                    articleEditContent = mArticleEditContents.get(position);
                    // The stored play style is passed as it is, even when it is neither solo nor
                    // multi.
                    int playStyle = articleEditContent.getPlayStyle();

                    mListener.onPlayStyleClick(playStyle);
                    break;
            }
        }
    }
}
