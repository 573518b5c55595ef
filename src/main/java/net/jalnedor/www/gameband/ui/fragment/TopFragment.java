/*
 * Shows the article list for the chosen game, using rows stored through ArticleDao as a local copy
 * of the server list. On creation it sets up the activity bar, search view, swipe refresh and
 * recycler, then either shows the stored rows and fetches notifications, or calls initEntryList to
 * load page one from ArticleApi. initEntryList replaces the stored rows and the adapter cursor,
 * while scrolling to the end calls addEntryList, which appends the page numbered by mPageCount;
 * both send the user id, game id and current search text. On the success path the notification
 * fetch is what clears the refresh spinner and the progress dialog. Item and menu clicks open
 * other fragments through MainActivity, guarded by its click limit.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.dao.ArticleDao;
import net.jalnedor.www.gameband.network.ArticleApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.NotificationApi;
import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.TopAdapter;
import net.jalnedor.www.gameband.ui.utilty.ContinueLoadScrollListener;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.ui.utilty.SpaceItemDecoration;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class TopFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener,
                   MainActivity.EventListener,
                   TopAdapter.OnItemClickListener {
  private static final String TAG = TopFragment.class.getSimpleName();
  private SwipeRefreshLayout mRefreshLayout;
  private ContinueLoadScrollListener mScrollListener;
  /**
   * Number of the next page to request from articleList; it is reset to 1 by initEntryList and
   * raised only after a full page arrives.
   */
  private int mPageCount = 1;
  private final ArticleApi mArticleApi = ArticleApi.getInstance();
  private final NotificationApi mNotificationApi = NotificationApi.getInstance();
  /**
   * Both start as empty subscriptions, so unsubscribe can be called in onPause or onDestroyView
   * before any request has been made.
   */
  private Subscription mErrorDialogSubscription = Subscriptions.empty();
  private Subscription mEntryListSubscription = Subscriptions.empty();
  private static final String BUNDLE_RECYCLER_LAYOUT = "recycler_layout";
  private SearchView mSearchView;
  private ErrorDialogController mErrorDialogController;
  private MenuItem mNotificationMenuItem;

  public static TopFragment newInstance() { return new TopFragment(); }

  @Override @Nullable public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    return inflater.inflate(R.layout.fragment_top, container, false);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);
    getMainActivity().showNavigationBar(true);
    getMainActivity().setEnableSwipeNavigationDrawer(true);
    getMainActivity().setupNavigationStyle(MainActivity.NAVIGATION_TYPE_MENU);
    getMainActivity().setupNavigationTitle(
        PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_TITLE, getString(R.string.app_name)));
    getMainActivity().showPostButton(true);
    mErrorDialogController = new ErrorDialogController(getActivity());
    mSearchView = getView(R.id.search_view);
    mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String s) {
        mSearchView.clearFocus();
        return false;
      }

      // Every text change, including each keystroke or clearing the query, reloads from page one
      // with the new query; the reload before it is cancelled through mEntryListSubscription.
      @Override public boolean onQueryTextChange(String s) {
        initEntryList();
        return false;
      }
    });
    // Clearing the text through setQuery fires onQueryTextChange, so the close button also reloads
    // the list without a search filter.
    mSearchView.findViewById(R.id.search_close_btn).setOnClickListener(v -> {
      mSearchView.setQuery("", false);
      mSearchView.clearFocus();
    });
    // The post button is hidden while the search field has focus and shown again when focus
    // leaves.
    mSearchView.setOnQueryTextFocusChangeListener(
        (v, hasFocus) -> getMainActivity().showPostButton(!hasFocus));
    mRefreshLayout = getView(R.id.top_swipe_refresh);
    mRefreshLayout.setOnRefreshListener(this);
    mRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
        android.R.color.holo_blue_light, android.R.color.holo_green_light,
        android.R.color.holo_orange_light);
    RecyclerView entryRecyclerView = getView(R.id.top_recycler);
    entryRecyclerView.setHasFixedSize(true);
    entryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    entryRecyclerView.setItemAnimator(new DefaultItemAnimator());
    entryRecyclerView.addItemDecoration(new SpaceItemDecoration(getActivity()));
    // When the list is scrolled to its end, onLoadMore calls addEntryList to fetch and append the
    // next page.
    mScrollListener =
        new ContinueLoadScrollListener((LinearLayoutManager) entryRecyclerView.getLayoutManager()) {
          @Override public void onLoadMore() {
            addEntryList();
          }
        };
    entryRecyclerView.addOnScrollListener(mScrollListener);
    int entryCount = ArticleDao.getCount(getContext());
    // Derives the next page from the stored row count: with a page size of 20 and 40 stored rows,
    // 40 / 20 gives 2, plus 0.5 gives 2.5, and rounding gives 3. The cast narrows the long that
    // Math.round returns.
    mPageCount = (int) Math.round(entryCount / APIConstant.GB_LIST_DATA_COUNT + 0.5);
    showProgressDialog();
    // 認証時のみ実行
    if (null == PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, null)) {
      return;
    }
    // With stored rows the list is shown from the database without a network call; with none,
    // initEntryList fetches page one.
    if (entryCount > 0) {
      // ローカルデータ取得
      Cursor cursor = ArticleDao.getEntryList(getContext());
      RecyclerView.Adapter adapter = entryRecyclerView.getAdapter();
      if (null == adapter) {
        TopAdapter topAdapter = new TopAdapter(getContext(), cursor, this);
        entryRecyclerView.setAdapter(topAdapter);
      } else {
        TopAdapter topAdapter = (TopAdapter) adapter;
        topAdapter.swapCursor(cursor);
        // An existing adapter keeps its place and only gets the new cursor, with every current
        // position marked as changed.
        topAdapter.notifyItemRangeChanged(0, topAdapter.getItemCount());
      }
      //  リスト位置復元
      if (null != savedInstanceState) {
        // The scroll position saved by onSaveInstanceState is applied to the layout manager once
        // the adapter holds the stored rows.
        Parcelable savedRecyclerLayoutState = savedInstanceState.getParcelable(BUNDLE_RECYCLER_LAYOUT);
        entryRecyclerView.getLayoutManager().onRestoreInstanceState(savedRecyclerLayoutState);
      }
      // 通知を取得
      getNotificationList();
    } else {
      initEntryList();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The error dialog controller is subscribed only while the fragment is resumed; onPause
    // releases the subscription.
    mErrorDialogSubscription = mErrorDialogController.subscribe();
  }

  @Override
  public void onPause() {
    mErrorDialogSubscription.unsubscribe();
    // Stops the refresh spinner and dismisses the progress dialog, so neither stays on screen
    // while the fragment is paused.
    mRefreshLayout.setRefreshing(false);
    mRefreshLayout.destroyDrawingCache();
    mRefreshLayout.clearAnimation();
    dismissProgressDialog();
    super.onPause();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    RecyclerView entryRecyclerView = getView(R.id.top_recycler);
    // getView can return null once the view is gone, and then no list position is saved.
    if (null != entryRecyclerView) {
      if (null != entryRecyclerView.getLayoutManager().onSaveInstanceState()) {
        outState.putParcelable(
            BUNDLE_RECYCLER_LAYOUT, entryRecyclerView.getLayoutManager().onSaveInstanceState());
      }
    }
  }

  @Override public void onDestroyView() {
    RecyclerView entryRecyclerView = getView(R.id.top_recycler);
    // Detaches the scroll listener, cancels any pending initEntryList request and closes the
    // adapter cursor before the view is destroyed.
    entryRecyclerView.removeOnScrollListener(mScrollListener);
    mEntryListSubscription.unsubscribe();
    if (null != entryRecyclerView.getAdapter()) {
      ((TopAdapter) entryRecyclerView.getAdapter()).closeCursor();
    }
    super.onDestroyView();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clearing the menu first keeps items added elsewhere from staying next to this fragment's
    // items.
    if (null != menu){
      menu.clear();
    }
    inflater.inflate(R.menu.top, menu);
    // Kept so getNotificationList can swap the icon; it must be set before a notification answer
    // arrives.
    mNotificationMenuItem = menu.findItem(R.id.action_top_notification);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    // While the click limit is active the selection is passed to the superclass without
    // navigating; otherwise the limit is started before a fragment is opened.
    if (getMainActivity().isClickEventLimit()) {
      return super.onOptionsItemSelected(item);
    }
    getMainActivity().startClickEventLimit();
    int id = item.getItemId();
    if (id == R.id.action_top_notification) {
      // Opening notifications removes the stored notification count.
      PrefUtils.remove(getContext(), PrefConstant.SP_KEY_NOTIFICATION_COUNT);
      getMainActivity().replaceFragment(NotificationFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_BOTTOM);
    } else if (id == R.id.action_top_settings) {
      getMainActivity().replaceFragment(SettingFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
    return super.onOptionsItemSelected(item);
  }

  // ========================================================================
  // デバイス操作系
  // ========================================================================
  @Override public void onRefresh() { initEntryList(); }

  @Override public void onChangedGame(Game game) {
    showProgressDialog();
    // Going through a single space makes the text differ from the previous query even when it was
    // already empty, so onQueryTextChange runs and the list reloads with an empty query for the
    // new game; the second reload cancels the first.
    mSearchView.setQuery(" ", false);
    mSearchView.setQuery("", false);
    mSearchView.clearFocus();
    mRefreshLayout.requestFocus();
  }

  public void setIsUpdateList(boolean isUpdateList) {
  }

  /**
   * 次ページ取得処理
   */
  private void addEntryList() {

    // A row count that is not a whole multiple of the page size means the last page came back
    // short, so there is nothing more to fetch: with a page size of 20, 35 rows leave 15 and stop
    // here, while 40 rows leave 0 and page 3 is requested. With no rows the remainder is 0, so a
    // request is still made.
    int recordCount = ArticleDao.getCount(getContext());
    if (0 < recordCount % APIConstant.GB_LIST_DATA_COUNT) {
      return;
    }

    mArticleApi.articleList(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, ""),
        PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ID, ""), String.valueOf(mSearchView.getQuery()),
        mPageCount)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(entries -> {
          // Answers that arrive after the view is gone, or that carry no list, are ignored.
          if (null == getView() || null == entries) {
            return;
          }
          ArticleDao.bulkInsert(getContext(), entries);
          RecyclerView entryRecyclerView = getView(R.id.top_recycler);
          TopAdapter adapter = (TopAdapter) entryRecyclerView.getAdapter();
          Cursor cursor = ArticleDao.getEntryList(getContext());
          // The new rows are added to the database first, and then a fresh cursor over all stored
          // rows replaces the adapter's cursor.
          adapter.swapCursor(cursor);
          adapter.notifyDataSetChanged();
          // The page number moves on only after a full page, so a short page is requested again on
          // the next load.
          if (entries.size() == APIConstant.GB_LIST_DATA_COUNT) {
            mPageCount++;
          }
        }, throwable -> {
          mErrorDialogController.showNetworkErrorDialogIfNeeded ((NetworkException) throwable);
          if (! TextUtils.isEmpty(throwable.getMessage())) {
            showErrorDialog(throwable.getMessage());
          }
        });
  }

  /**
   * 初期化処理
   */
  private void initEntryList() {
    // A reload always starts from the first page and discards the paging state, and an earlier
    // reload still waiting for its answer is dropped, so its rows cannot replace these.
    mPageCount = 1;
    mEntryListSubscription.unsubscribe();
    mEntryListSubscription = mArticleApi.articleList(PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_USER_ID, ""),
         PrefUtils.getString(getActivity(), PrefConstant.SP_KEY_GAME_ID, ""), String.valueOf(mSearchView.getQuery()),
        mPageCount)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(entries -> {
          if (null == getView()) {
            return;
          }
          setIsUpdateList(false);
          if (null != entries) {
            // Old rows are deleted before the new page is inserted, and the scroll listener's
            // paging state is reset, so later scrolling starts again after page one.
            ArticleDao.deleteAll(getContext());
            mScrollListener.refreshData();
            ArticleDao.bulkInsert(getContext(), entries);
            Cursor cursor = ArticleDao.getEntryList(getContext());
            RecyclerView entryRecyclerView = getView(R.id.top_recycler);
            RecyclerView.Adapter adapter = entryRecyclerView.getAdapter();
            // The adapter is created on the first load with no stored rows; later reloads only
            // swap its cursor.
            if (null == adapter) {
              TopAdapter topAdapter = new TopAdapter(getContext(), cursor, this);
              entryRecyclerView.setAdapter(topAdapter);
            } else {
              TopAdapter topAdapter = (TopAdapter) adapter;
              topAdapter.swapCursor(cursor);
              topAdapter.notifyDataSetChanged();
            }
            if (entries.size() == APIConstant.GB_LIST_DATA_COUNT) {
              mPageCount++;
            }
          }
          // Runs after every answer, even one with no list, because the notification callbacks are
          // what stop the spinner and the progress dialog on the success path.
          getNotificationList();
        }, throwable -> {
          // On failure the spinner and the progress dialog are cleared here, since
          // getNotificationList is not reached.
          mRefreshLayout.setRefreshing(false);
          dismissProgressDialog();
          mErrorDialogController.showNetworkErrorDialogIfNeeded ((NetworkException) throwable);
          if (! TextUtils.isEmpty(throwable.getMessage())) {
            showErrorDialog(throwable.getMessage());
          }
        });
  }

  private void getNotificationList() {
    mNotificationApi.notification(PrefUtils.getString(getContext(), PrefConstant.SP_KEY_USER_ID, ""))
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(notification -> {
          // The menu icon and activity notification are updated only while the view exists, but
          // the spinner and the progress dialog are cleared in every case.
          if (null != getView()) {
            getMainActivity().setNotification(notification);
            // Unread notifications show the new-arrivals drawable as the menu icon; otherwise the
            // icon is removed.
            if (notification.isUnreadFlag()) {
              LayerDrawable notificationIcon = (LayerDrawable) ContextCompat.getDrawable(getContext(), R.drawable.shape_new_arrivals);
              mNotificationMenuItem.setIcon(notificationIcon);
            } else {
              mNotificationMenuItem.setIcon(null);
            }
          }
          mRefreshLayout.setRefreshing(false);
          dismissProgressDialog();
        }, throwable -> {
          mRefreshLayout.setRefreshing(false);
          dismissProgressDialog();
          mErrorDialogController.showNetworkErrorDialogIfNeeded ((NetworkException) throwable);
          // The error dialog with the failure message is shown only while the view still exists.
          if (null != getView() && ! TextUtils.isEmpty(throwable.getMessage())) {
            showErrorDialog(throwable.getMessage());
          }
        });
  }

  // ========================================================================
  // RecyclerView> ViewHolder 系
  // ========================================================================

  @Override public void onContentClick(String entryId) {
    // Each item callback starts the click limit and opens the matching fragment for the entry; a
    // tap while the limit is active does nothing.
    if (!getMainActivity().isClickEventLimit()) {
      getMainActivity().startClickEventLimit();
      getMainActivity().replaceFragment(
          PreviewFragment.newInstance(PreviewFragment.SCREEN_TYPE_DETAIL, entryId), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
  }

  @Override public void onCommentCountClick(String entryId, String entryTitle) {
    if (!getMainActivity().isClickEventLimit()) {
      getMainActivity().startClickEventLimit();
      getMainActivity().replaceFragment(
          QuestionListFragment.newInstance(entryId, entryTitle), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
  }

  @Override public void onEditClick(String entryId) {
    if (!getMainActivity().isClickEventLimit()) {
      getMainActivity().startClickEventLimit();
      getMainActivity().replaceFragment(
          ArticleFragment.newInstance(entryId), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
  }

  @Override public void onShareClick(String entryId) {
    if (!getMainActivity().isClickEventLimit()) {
      getMainActivity().startClickEventLimit();
      getMainActivity().replaceFragment(
          SettingShareFragment.newInstance(SettingShareFragment.SCREEN_TYPE_SHARE, entryId), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
  }

  /**
   * Opens the publication setting screen for the tapped entry under the same click limit as the
   * other item actions.
   */
  @Override public void onPublishingSettingClick(String entryId) {
    if (!getMainActivity().isClickEventLimit()) {
      getMainActivity().startClickEventLimit();
      getMainActivity().replaceFragment(
          SelectPublicationFragment.newInstance(entryId), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
    }
  }
}
