/*
 * Shows the notification list held by MainActivity in a RecyclerView and reacts to taps on it.
 * Tapping a comment notification calls the read API with the stored user ID; on success, list
 * items with that question ID get status 1 and the question detail screen opens. Tapping an entry
 * link opens the article directly, without an API call. The close menu item pops back, and the
 * error dialog controller is subscribed only while the fragment is resumed.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.annimon.stream.Stream;

import java.util.ArrayList;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.NotificationApi;
import net.jalnedor.www.gameband.network.entity.CommentNotification;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.NotificationAdapter;
import net.jalnedor.www.gameband.ui.utilty.DividerItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class NotificationFragment extends BaseFragment implements NotificationAdapter.OnItemClickListener {

    private static final String TAG = NotificationFragment.class.getSimpleName();

    private final NotificationApi mNotificationApi = NotificationApi.getInstance();
    /**
     * Survives view recreation within the same instance; a later onActivityCreated swaps in the
     * new list instead of building another adapter.
     */
    private NotificationAdapter mNotificationAdapter;
    private ErrorDialogController mErrorDialogController;
    private Subscription mSubscription = Subscriptions.empty();

    public static NotificationFragment newInstance() {
        return new NotificationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainActivityのNavigationBar 変更
        getMainActivity().setEnableSwipeNavigationDrawer(false); // Navigation Drawer OFF
        getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_NONE_BLUE); // NavigationBarの種類変更
        getMainActivity().setupNavigationTitle(R.string.title_notification); // NavigationBarのタイトル変更
        getMainActivity().showPostButton(false); // 「投稿」ボタン非表示
        setHasOptionsMenu(true);

        mErrorDialogController = new ErrorDialogController(getActivity());

        RecyclerView recyclerView = getView(R.id.notification_recycler);
        recyclerView.setHasFixedSize(true); // アイテムのサイズの変更がないことを指定します
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Stays null when MainActivity holds no notification data, and the adapter then receives
        // null.
        ArrayList<CommentNotification> list = null;
        if (getMainActivity().getNotification() != null) {
            list = getMainActivity().getNotification().getNotifications();
        }

        if (mNotificationAdapter == null) {
            mNotificationAdapter = new NotificationAdapter(getContext(), list, this);
        } else {
            mNotificationAdapter.setNotificationList(list);
        }

        recyclerView.setAdapter(mNotificationAdapter);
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by other fragments before inflating this screen's own menu.
        if (menu != null) {
            menu.clear();
        }
        inflater.inflate(R.menu.notification, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // While the click limit is active, the item goes straight to the superclass without
        // closing the screen.
        if (getMainActivity().isClickEventLimit()) {
            return super.onOptionsItemSelected(item);
        } else {
            getMainActivity().startClickEventLimit();
        }
        if (item.getItemId() == R.id.action_notification_close) {
            getMainActivity().popBackStack(); // 前画面に戻る
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCellClick(String questionId, String articleTitle) {
        // Taps during the click limit are ignored, so repeated taps within it do not send more
        // read requests.
        if (getMainActivity().isClickEventLimit()) {
            return;
        } else {
            getMainActivity().startClickEventLimit();
        }
        mNotificationApi.read(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""), questionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(entity -> {
                    // If the view was destroyed during the request, nothing is marked read and no
                    // screen opens.
                    if (getView() == null) {
                        return;
                    }
                    // change status from unread to read
                    Stream.of(mNotificationAdapter.getNotificationList())
                            .filter(item -> questionId.equals(item.getQuestionId()))
                            .forEach(commentNotification -> commentNotification.setStatus(1));
                    getMainActivity().replaceFragment(QuestionDetailFragment.newInstance(questionId, articleTitle), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
                }, throwable -> {
                    // The network error check runs before the view check, so it happens even after
                    // the view is gone; only the message dialog needs the view.
                    mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);

                    if (getView() == null) {
                        return;
                    }
                    if (!TextUtils.isEmpty(throwable.getMessage())) {
                        showErrorDialog(throwable.getMessage());
                    }
                });
    }

    @Override
    public void onLinkToEntryClick(String entryId) {
        // Unlike onCellClick, this uses no click limit and sends no read request.
        getMainActivity().replaceFragment(ArticleFragment.newInstance(entryId), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
}
