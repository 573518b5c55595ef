/*
 * Shows games as selectable rows, each with a radio button, an icon loaded through Picasso and a
 * title, and keeps at most one row chosen. The hosting code supplies the list with setGameList. A
 * tap on a row records its adapter position in mSelectedPosition, rebinds every row so only that
 * row's radio is checked, and then calls the listener's onGameClick. After that, getSelectedGame
 * returns the game at that position.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.ui.utilty.RoundedCornerTransformation;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.CellViewHolder> {

    /*
   * LOG
   */
    private static final String TAG = GameAdapter.class.getSimpleName();

    /*
     * 変数定義
     */
    private final Context mContext;
    private final OnItemClickListener mListener;
    private List<Game> mGameList;
    /**
     * Adapter position of the chosen row; -1 means nothing has been chosen yet, which
     * getSelectedGame turns into null.
     */
    private int mSelectedPosition = -1;

    /*
     * コンストラクタ
     */
    public GameAdapter(final Context context, final OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /*
     * onCreateViewHolderメソッド
     */
    @Override
    public CellViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new CellViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_game, parent, false));
    }

    /*
     * onBindViewHolderメソッド
     */
    @Override
    public void onBindViewHolder(final CellViewHolder holder, final int position) {
        // 各セルを生成
        holder.itemView.setTag(position);
        // The radio state comes only from mSelectedPosition, so a recycled holder never keeps the
        // check from the row it showed before.
        holder.mCheckRadio.setChecked((mSelectedPosition == position));

        final Game game = mGameList.get(position);
        // With an empty icon URL a pending load is cancelled and the previous game's icon
        // cleared.
        if (!TextUtils.isEmpty(game.getIcon())) {
            Picasso.with(mContext)
                    .load(game.getIcon())
                    .transform(new RoundedCornerTransformation(3, 0))
                    .into(holder.mIconImg);
        } else {
            Picasso.with(mContext).cancelRequest(holder.mIconImg);
            holder.mIconImg.setImageDrawable(null);
        }
        holder.mTitleTxt.setText(game.getName());
    }

    /*
     * リストビューのセルの数を取得
     */
    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as zero rows, so the adapter can be attached
        // before any data arrives.
        return mGameList != null ? mGameList.size() : 0;
    }

    /*
     * ゲームリストのセッター
     */
    public void setGameList(final List<Game> gameList) {
        // Only the reference is stored and no notify call is made, so the shown rows change only
        // when the RecyclerView is told to refresh.
        this.mGameList = gameList;
    }

    /*
     * 選択したゲームを取得
     */
    public Game getSelectedGame() {
        Game game = null;
        if (mSelectedPosition >= 0) {
            game = mGameList.get(mSelectedPosition);
        }
        return game;
    }

    /*
     * ViewHolder
     */
    public class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /*
         * 変数定義
         */
        public final RadioButton mCheckRadio;
        public final ImageView mIconImg;
        public final TextView mTitleTxt;

        /*
         * コンストラクタ
         */
        public CellViewHolder(final View itemView) {
            super(itemView);
            // The holder listens on its whole row, so onClick receives the row view itself.
            itemView.setOnClickListener(this);

            mCheckRadio = itemView.findViewById(R.id.select_game_rdo_select_game);
            mIconImg = itemView.findViewById(R.id.select_game_img_game_icon);
            mTitleTxt = itemView.findViewById(R.id.select_game_txt_game_title);
        }

        /*
         * ゲームリストのセルタップ時の処理
         */
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                // Runs only when the tapped row's id matches this layout id; any other id falls to
                // the default branch and does nothing.
                case R.id.select_game_linear_game:
                    mSelectedPosition = getAdapterPosition();
                    // Every row is rebound, not just the old and new ones, so the previously
                    // checked radio is cleared; for example, choosing row 2 after row 0 re-runs
                    // onBindViewHolder for all rows with mSelectedPosition set to 2.
                    notifyItemRangeChanged(0, mGameList.size());
                    // リスナーのメソッドを実行
                    mListener.onGameClick();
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
        void onGameClick();
    }
}
