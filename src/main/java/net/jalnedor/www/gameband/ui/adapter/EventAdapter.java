package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.network.entity.Event;

/**
 * Single-choice list of events: one row at a time shows its radio checked, tracked by adapter
 * position. Each row has an edit button that opens the event's menu.
 */
public class EventAdapter extends RecyclerView.Adapter<EventAdapter.CellViewHolder> {

    /*
     * LOG
     */
    private static final String TAG = EventAdapter.class.getSimpleName();

    /*
     * 変数定義
     */
    private final Context mContext;
    /**
     * Called without a null check when an edit button is tapped, so a listener must always be
     * given.
     */
    private final OnItemClickListener mListener;
    /**
     * Starts empty so getItemCount is 0 before setEvents is called.
     */
    private List<Event> mEvents = new ArrayList<>();
    /**
     * -1 means nothing selected; any value >= 0 is an index into mEvents.
     */
    private int mSelectedPosition = -1;

    /*
     * コンストラクタ
     */
    public EventAdapter(final Context context, final OnItemClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /*
     * onCreateViewHolderメソッド
     */
    @Override
    public CellViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new CellViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.adapter_event, parent, false));
    }

    /*
     * onBindViewHolderメソッド
     */
    @Override
    public void onBindViewHolder(final CellViewHolder holder, final int position) {
        // Every bind rewrites the check state, so a recycled row never keeps another event's state.
        holder.mCheckRadio.setChecked((mSelectedPosition == position));
        holder.mTagTxt.setText(mEvents.get(position).getTag());
    }

    /*
     * リストビューのセルの数を取得
     */
    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    /*
     * イベントリストのゲッター・セッター
     */
    public List<Event> getEvents() {
        // Hands out the held list itself; changes made through it show only after the caller
        // notifies the adapter.
        return mEvents;
    }

    public void setEvents(final List<Event> events) {
        // No notify call is made here; the caller refreshes the view after swapping the list.
        this.mEvents = events;
    }

    /*
     * 選択位置のゲッター・セッター
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * No notify call is made here; the caller rebinds the rows so the radios match. A value at or
     * above the list size makes getSelectedEvent throw.
     */
    public void setSelectedPosition(final int position) {
        this.mSelectedPosition = position;
    }

    /*
     * 選択したイベントを取得
     */
    public Event getSelectedEvent() {
        // Returns null while nothing is selected. setEvents does not clear the selection, so it
        // must still fall inside the new list.
        Event event = null;
        if (mSelectedPosition >= 0) {
            event = mEvents.get(mSelectedPosition);
        }
        return event;
    }

    /*
     * ViewHolder
     */
    public class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /*
         * 変数定義
         */
        public final RadioButton mCheckRadio;
        public final TextView mTagTxt;

        /*
         * コンストラクタ
         */
        public CellViewHolder(final View itemView) {
            super(itemView);
            // The whole row selects the event; the edit button opens its menu.
            itemView.setOnClickListener(this);

            mCheckRadio = itemView.findViewById(R.id.event_rdo_select_event);
            mTagTxt = itemView.findViewById(R.id.event_txt_tag);
            itemView.findViewById(R.id.event_btn_edit_tag).setOnClickListener(this);
        }

        /*
         * イベントリストのセルタップ時の処理
         */
        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            final int id = view.getId();
            switch (id) {
                case R.id.event_linear_event:
                    // getAdapterPosition gives NO_POSITION (-1) for a row being removed; stored
                    // here, that reads as nothing selected.
                    mSelectedPosition = position;
                    // Rebinding every row clears the radio of the previously checked row.
                    notifyItemRangeChanged(0, mEvents.size());
                    break;
                case R.id.event_btn_edit_tag:
                    // リスナーのメソッドを実行
                    mListener.onEditTagClick(position);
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
        void onEditTagClick(int position);
    }
}
