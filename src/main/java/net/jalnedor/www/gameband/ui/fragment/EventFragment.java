/*
 * Shows a list of events fetched from EventApi for the game and user ids kept in preferences, lets
 * the user pick one and hand it to ArticleFragment, and offers edit and delete through dialog
 * fragments. onActivityCreated takes mEventId from saved state or arguments, builds the
 * RecyclerView around an adapter that survives view recreation, and fetches the list only while
 * mIsUpdateEventList is true; the success callback clears that flag, so a later view reuses the
 * adapter's data. Deletion runs menu dialog, then confirm dialog, then deleteEvent, which on a 204
 * removes the row and shifts the selected position. Button, row and dialog handlers other than
 * cancel first check and then start MainActivity's click limit. mSubscription is paired with
 * onResume and onPause, while mEventListSubscription is cancelled in onDestroyView.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import icepick.Icepick;
import icepick.State;

import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.EventApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.entity.Event;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.EventAdapter;
import net.jalnedor.www.gameband.ui.utilty.DividerItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.Subscriptions;

/**
 * イベント一覧機能の画面クラス
 */
public class EventFragment extends BaseFragment implements View.OnClickListener, EventAdapter.OnItemClickListener {
    /* TAG */
    private static final String TAG = EventFragment.class.getSimpleName();

    /* dialog */
    private ErrorDialogController mErrorDialogController;

    /* key */
    private static final String ARG_KEY_EVENT_ID = "event_id";

    /* Adapter */
    private EventAdapter mEventAdapter;

    /* Event API */
    private final EventApi mEventApi = EventApi.getInstance();

    /* RxJava */
    private Subscription mSubscription = Subscriptions.empty();
    /**
     * Holds the list request so onDestroyView can cancel it; starting as an empty subscription
     * means unsubscribing before any fetch has nothing to cancel.
     */
    private Subscription mEventListSubscription = Subscriptions.empty();

    /* Update Event List */
    private boolean mIsUpdateEventList = true;

    /* イベントID */
    @State
    String mEventId;

    /**
     * EventFragmentのインスタンスを生成する
     *
     * @param eventId 選択済みのイベントID
     * @return EventFragment
     */
    public static EventFragment newInstance(final String eventId) {
        // The id goes into the arguments, which onActivityCreated reads only when there is no
        // saved state; a null id means no event is preselected.
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();
        args.putString(ARG_KEY_EVENT_ID, eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_event, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ナビゲーションバーを非表示にする
        getMainActivity().showNavigationBar(false);

        // Icepick
        if (savedInstanceState != null) {
            // Saved state takes priority over the arguments, so a selection restored after
            // recreation is not replaced by the id the fragment was created with.
            Icepick.restoreInstanceState(this, savedInstanceState);
        } else {
            final Bundle args = getArguments();
            // Yields null when the key is absent, which leaves the list with no preselected event.
            mEventId = args.getString(ARG_KEY_EVENT_ID, null);
        }

        // エラーダイアログの表示担当オブジェクトを生成する
        mErrorDialogController = new ErrorDialogController(getActivity());

        // リサイクラービュー
        RecyclerView recyclerView = getView(R.id.event_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // アダプターの生成
        if (mEventAdapter == null) {
            // The adapter is created once per fragment instance and kept across view recreation,
            // so it still holds the fetched list when setupEventList is skipped on a later
            // onActivityCreated.
            mEventAdapter = new EventAdapter(getActivity(), this);
        }
        recyclerView.setAdapter(mEventAdapter);

        // 完了ボタン
        getView(R.id.event_btn_complete).setOnClickListener(this);

        // イベントタグ登録
        getView(R.id.event_btn_register_tag).setOnClickListener(this);

        // イベント一覧の設定処理
        if (mIsUpdateEventList) {
            // Fetches only until the first list arrives; if the request was cancelled in
            // onDestroyView or its result dropped first, the flag stays true and the next view
            // fetches again.
            setupEventList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // ダイアログの表示担当オブジェクトを購読する
        mSubscription = mErrorDialogController.subscribe();

        // ソフトキーボードを非表示にする
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    InputMethodManager im = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    final View focus = getActivity().getCurrentFocus();
                    if (focus != null) {
                        im.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
            }
        }, 500);
    }

    @Override
    public void onPause() {
        // 購読を解除する
        mSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Icepick Save Instans
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The list request ends with the view; a new view fetches again unless the list came.
        mEventListSubscription.unsubscribe();

        // ナビゲーションバーを表示状態に戻す
        getMainActivity().showNavigationBar(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (menu != null) {
            // Empties the menu whenever this callback runs, so this screen shows no option items
            // from the activity or other fragments.
            menu.clear();
        }
    }

    @Override
    public void onClick(View view) {
        // イベントの多重入力抑制のチェック
        if (getMainActivity().isClickEventLimit()) {
            return;
        }

        // クリックイベントを規制
        getMainActivity().startClickEventLimit();

        // イベント処理
        final int id = view.getId();
        // Both buttons share this handler and are told apart by view id; other ids do nothing but
        // still start the click limit.
        if (id == R.id.event_btn_complete) {
            // 完了
            final Fragment fragment = getFragmentManager().findFragmentByTag(ArticleFragment.class.getSimpleName());
            // The article screen is looked up by its class simple name as tag; if it is missing or
            // no event is selected, the screen still pops back without handing anything over.
            if (fragment != null && (fragment instanceof ArticleFragment)) {
                // 選択イベントの取得
                final Event event = mEventAdapter.getSelectedEvent();
                if (event != null) {
                    // 新規記事画面のタグ登録
                    final ArticleFragment articleFragment = (ArticleFragment)fragment;
                    articleFragment.insertSelectedEvent(event);
                }
            }
            // 新規記事登録画面に戻る
            getMainActivity().popBackStack();
        } else if (id == R.id.event_btn_register_tag) {
            // Opens registration with no id or tag, unlike the edit path in the menu dialog, which
            // passes both.
            getMainActivity().replaceFragment(RegisterEventFragment.newInstance(),
                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    //=============================================================================================
    // Implements - EventAdapter.OnItemClickListener
    //=============================================================================================

    @Override
    public void onEditTagClick(final int position) {
        // イベントの多重入力抑制のチェック
        if (getMainActivity().isClickEventLimit()) {
            return;
        }

        // クリックイベントを規制
        getMainActivity().startClickEventLimit();

        // イベント編集ダイアログを表示する
        final Event event = mEventAdapter.getEvents().get(position);
        // position indexes the adapter's current list and is carried through both dialogs to
        // deleteEvent, which removes that index when the delete succeeds.
        showEventMenuDailog(position, event);
    }

    //=============================================================================================
    // public function
    //=============================================================================================

    public void setIsUpdateEventList(final boolean isUpdateEventList) {
        // Cleared by the list callback after the first successful fetch; setting it true makes the
        // next onActivityCreated fetch again.
        mIsUpdateEventList = isUpdateEventList;
    }

    //=============================================================================================
    // private function
    //=============================================================================================

    /**
     * イベント一覧の表示
     */
    private void setupEventList() {
        // ゲームID、ユーザーID
        final String gameId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ID, "");
        final String userId = PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, "");

        // observeOn delivers both callbacks on the main thread so they can touch the adapter and
        // views; the subscription is stored so it ends with the view.
        mEventListSubscription = mEventApi.eventList(gameId, userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Event>>() {
                    @Override
                    public void call(final List<Event> events) {
                        // Drops the result when the view is already gone or the list is null; the
                        // flag then stays true, so a later view fetches again.
                        if (getView() == null || events == null) {
                            return;
                        }

                        // フラグをクリアする（onActivityCreatedが呼ばれても最初のリスト取得のみ処理をする）
                        setIsUpdateEventList(false);

                        if (mEventId != null) {
                            // イベントの選択
                            int position = 0;
                            // Linear scan over every event; if several share the id, the last
                            // match stays selected, and if none matches the adapter's earlier
                            // selection is kept. Example: id matching index 2 of 5 gives
                            // setSelectedPosition(2).
                            for (final Event event : events) {
                                if (mEventId.equals(event.getId())) {
                                    mEventAdapter.setSelectedPosition(position);
                                }
                                position++;
                            }
                        }

                        // イベント一覧の表示を更新する
                        mEventAdapter.setEvents(events);
                        // A full refresh redraws every row, so the new list and its selection
                        // appear together.
                        mEventAdapter.notifyDataSetChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // ネットワークエラーダイアログを表示
                        mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException)throwable);

                        // エラー処理
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            // Shown in addition to the network dialog request whenever the error
                            // carries a non-empty message.
                            showErrorDialog(throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * イベントの削除
     *
     * @param position イベント位置
     * @param event Eventオブジェクト
     */
    private void deleteEvent(final int position, final Event event) {

        // The delete request is not stored, so it is not cancelled when the view ends; both
        // callbacks check getView instead.
        mEventApi.delete(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, ""), event.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Response<?>>() {
                    @Override
                    public void call(final Response<?> response) {
                        // Only a 204 response changes the list; any other success code leaves the
                        // row and selection as they are.
                        if (getView() == null || response.code() != 204) {
                            return;
                        }
                        // 選択位置の調整
                        final int pos = mEventAdapter.getSelectedPosition();
                        // Keeps the selection on the same event: with event 3 selected, deleting 3
                        // gives -1 (nothing selected), deleting 1 gives 2, and deleting 5 leaves
                        // 3.
                        if (position == pos) {
                            mEventAdapter.setSelectedPosition(-1);
                        } else if (position < pos) {
                            mEventAdapter.setSelectedPosition(pos - 1);
                        }

                        // 表示の更新
                        mEventAdapter.getEvents().remove(position);
                        // The list is changed in place, then only that row is reported removed, so
                        // the others shift up with an animation instead of a full refresh.
                        mEventAdapter.notifyItemRemoved(position);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // エラーダイアログを表示
                        final NetworkException ne = (NetworkException) throwable;
                        // The network dialog is requested even after the view is gone; everything
                        // after needs a live view.
                        mErrorDialogController.showNetworkErrorDialogIfNeeded(ne);

                        // 以降の処理は不要
                        if (getView() == null) {
                            return;
                        }

                        // A 401 clears the stored password and opens the login screen in
                        // re-authentication mode with the server's message; other errors show the
                        // message dialog when there is one.
                        if (ne.getCode() == 401) {
                            // 自動ログイン用のパスワード削除
                            PrefUtils.remove(getContext(), PrefConstant.SP_KEY_USER_PASSWORD);

                            // ログイン画面へ
                            getMainActivity().replaceFragment(LoginFragment.newInstance(
                                    LoginFragment.SCREEN_TYPE_RE_AUTHENTICATION, throwable.getMessage()),
                                    MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                        } else {
                            // エラーダイアログを表示
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                showErrorDialog(throwable.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * イベントアクションシートのダイアログを表示する
     *
     * @param position イベント位置
     * @param event イベントデータ
     */
    private void showEventMenuDailog(final int position, final Event event) {
        // The listeners capture position and event from the tapped row, so edit and delete act on
        // that row as it was when the menu opened.
        final UtilDialogFragment fragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_MENU_EVENT, false);
        fragment.setEventMenuListener(new UtilDialogFragment.OnEventMenuListener() {
            @Override
            public void onEditClick() {
                // The limit started by the row tap may still be active; the tap is then ignored
                // and the dialog stays open.
                if (getMainActivity().isClickEventLimit()) {
                    return;
                }
                // クリックイベントを規制
                getMainActivity().startClickEventLimit();

                // ダイアログを閉じる
                fragment.dismiss();

                // イベント編集画面へ
                getMainActivity().replaceFragment(RegisterEventFragment.newInstance(event.getId(), event.getTag()),
                        MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
            }

            @Override
            public void onDeleteClick() {
                // Same limit check as edit; passing it closes the menu before the confirm dialog
                // opens for the same position and event.
                if (getMainActivity().isClickEventLimit()) {
                    return;
                }
                // クリックイベントを規制
                getMainActivity().startClickEventLimit();

                // ダイアログを閉じる
                fragment.dismiss();

                // イベント削除確認ダイアログを表示する
                showConfirmDeleteEventDailog(position, event);
            }

            @Override
            public void onCancelClick() {
                // Cancel skips the click limit and only closes the menu.
                fragment.dismiss();
            }
        });
        fragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ACTION_SHEET);
    }

    /**
     * イベント削除確認ダイアログを表示する
     *
     * @param position イベント位置
     * @param event Eventデータ
     */
    private void showConfirmDeleteEventDailog(final int position, final Event event) {
        final UtilDialogFragment dialogFragment = UtilDialogFragment.newInstance(UtilDialogFragment.TYPE_ALERT_TWO_BTN,
                getString(R.string.dlg_title_confirm),
                getString(R.string.dlg_msg_confirm_delete_event));
        // Yes runs deleteEvent once the click limit allows, using the position and event passed
        // down from the menu.
        dialogFragment.setPositiveListener(getString(R.string.dlg_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (getMainActivity().isClickEventLimit()) {
                    return;
                }
                // クリックイベントを規制
                getMainActivity().startClickEventLimit();

                // イベントの削除処理
                deleteEvent(position, event);
            }
        });
        // No is given a null listener, so it runs no code here.
        dialogFragment.setNegativeListener(getString(R.string.dlg_btn_no), null);
        dialogFragment.show(getFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
    }
}
