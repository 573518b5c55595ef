/*
 * Binds a list of games into side-menu rows that show each game's icon and name and highlight the
 * currently selected game. The selected game id starts as the value stored in preferences under
 * the game-id key. Tapping a row makes that game the selection, redraws every row so the old
 * highlight clears, and then hands the game to the listener. The adapter never writes the
 * preference itself, so keeping it in step with a tap is up to the listener.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.ui.utilty.RoundedCornerTransformation;
import net.jalnedor.www.gameband.util.PrefUtils;

public class SideMenuAdapter extends RecyclerView.Adapter<SideMenuAdapter.CellViewHolder> {
    private static final String TAG = SideMenuAdapter.class.getSimpleName();

    private final Context mContext;
    /**
     * The caller's list is used as given and is also read on click, so rows change only when the
     * caller mutates it and then notifies.
     */
    private final List<Game> mGameList;
    private final OnItemClickListener mListener;
    /**
     * Null when no game id was stored, and then no row is highlighted; after construction only a
     * row tap changes it.
     */
    private String mSelectedGameId;

    public SideMenuAdapter(Context context, List<Game> gameList, OnItemClickListener listener) {
        mContext = context;
        mGameList = gameList;
        mListener = listener;
        // The preference is read once here, so a game id saved elsewhere later is not reflected
        // until a new adapter is built.
        mSelectedGameId = PrefUtils.getString(context, PrefConstant.SP_KEY_GAME_ID, null);
    }

    @Override
    public CellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_side_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(CellViewHolder holder, int position) {
        // onClick reads this tag back to find the game, so it must be rewritten on every bind
        // because holders are reused for other positions.
        holder.itemView.setTag(position);

        Game game = mGameList.get(position);

        // With an empty icon a pending load is cancelled and the previous bitmap cleared, so a
        // recycled row never shows another game's icon.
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

        // The comparison is made on the stored id, so a game with a null id simply counts as not
        // selected instead of throwing.
        if (mSelectedGameId != null && mSelectedGameId.equals(game.getId())) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            holder.mTitleTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.mCheckImg.setVisibility(View.VISIBLE);
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            holder.mTitleTxt.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            // INVISIBLE, not GONE, so the check mark keeps its space whether or not the row is
            // selected.
            holder.mCheckImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return mGameList != null ? mGameList.size() : 0;
    }

    public class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView mIconImg;
        public final TextView mTitleTxt;
        public final ImageView mCheckImg;

        public CellViewHolder(View view) {
            super(view);
            // The whole row is the click target; the holder itself handles the tap.
            view.setOnClickListener(this);
            mIconImg = view.findViewById(R.id.side_menu_img_icon);
            mTitleTxt = view.findViewById(R.id.side_menu_txt_title);
            mCheckImg = view.findViewById(R.id.side_menu_img_check);
        }

        @Override
        public void onClick(View v) {
            // Only a view whose id is side_menu_linear_root acts, so the row layout's root must
            // carry that id or taps do nothing.
            switch (v.getId()) {
                case R.id.side_menu_linear_root:
                    int position = (int) v.getTag();
                    final Game game = mGameList.get(position);
                    mSelectedGameId = game.getId();
                    // The previously selected row is not tracked, so every row is rebound to move
                    // the highlight; the listener is told only after the redraw is queued.
                    notifyItemRangeChanged(0, mGameList.size());
                    mListener.onSideMenuClick(game);
                    break;
            }
        }
    }

    public interface OnItemClickListener {

        void onSideMenuClick(Game game);
    }
}
