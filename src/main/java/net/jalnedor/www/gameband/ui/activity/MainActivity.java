/*
 * Shows a toolbar, a floating post button, a navigation drawer that lists games, and a content
 * area whose fragments are swapped by FragmentTransitionController. onCreate restores the saved
 * fields, picks the first screen from the intent, and then either reuses a restored game list or
 * fetches one from GameApi before it builds the drawer list and the content fragment. Public
 * methods let callers restyle the toolbar, set its title, show or hide the bar and post button,
 * and move through the back stack. The fragment stored under mFragmentTag can implement
 * EventListener or BackPressedListener to hear about game changes and back presses. Clicks share
 * one throttle flag, which a Handler clears 800 ms after each accepted click.
 */
package net.jalnedor.www.gameband.ui.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.annimon.stream.Stream;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.GameApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.network.entity.Notification;
import net.jalnedor.www.gameband.ui.adapter.SideMenuAdapter;
import net.jalnedor.www.gameband.ui.fragment.ArticleFragment;
import net.jalnedor.www.gameband.ui.fragment.LoginFragment;
import net.jalnedor.www.gameband.ui.fragment.SelectGameFragment;
import net.jalnedor.www.gameband.ui.fragment.SettingShareFragment;
import net.jalnedor.www.gameband.ui.fragment.TopFragment;
import net.jalnedor.www.gameband.ui.fragment.TutorialFragment;
import net.jalnedor.www.gameband.ui.fragment.UtilDialogFragment;
import net.jalnedor.www.gameband.ui.utilty.DividerItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.ui.utilty.FragmentTransitionController;
import net.jalnedor.www.gameband.util.PrefUtils;
import net.jalnedor.www.gameband.util.UncaughtExceptionHandler;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        SideMenuAdapter.OnItemClickListener {

    /**
     * Private, unlike the other ADD_FRAGMENT_ codes, yet an intent that carries 2 under
     * INTENT_KEY_ADD_FRAGMENT still selects LoginFragment in setupContentFragment.
     */
    private static final int ADD_FRAGMENT_LOGIN = 2;

    /**
     * Implemented by the fragment stored under mFragmentTag; onSideMenuClick calls it once the
     * chosen game has been saved and the title changed.
     */
    public interface EventListener {
        void onChangedGame(Game currentGame);
    }

    /**
     * Returning true consumes the back press, so backScreen skips the activity's default back
     * handling; returning false lets that default run.
     */
    public interface BackPressedListener {
        boolean onBackPressed();
    }

    /**
     * Read only in onCreate on a fresh start; when the extra is missing, ADD_FRAGMENT_TOP is used,
     * which opens TopFragment.
     */
    public static final String INTENT_KEY_ADD_FRAGMENT = "add_fragment";
    public static final int ADD_FRAGMENT_TUTORIAL = 0;
    public static final int ADD_FRAGMENT_SELECT_GAME = 1;
    public static final int ADD_FRAGMENT_TOP = 3;

    /**
     * Passed unchanged as transitionAnim to the replaceFragment methods, which forward it to
     * FragmentTransitionController.
     */
    public static final int TRANSITION_ANIMATION_FADE = 0;
    public static final int TRANSITION_ANIMATION_SLIDE_SIDE = 1;
    public static final int TRANSITION_ANIMATION_SLIDE_BOTTOM = 2;

    /**
     * Styles for setupNavigationStyle; any other value falls to its default branch, which gives
     * the same look and listener as NAVIGATION_TYPE_BACK_BLUE.
     */
    public static final int NAVIGATION_TYPE_MENU = 0;
    public static final int NAVIGATION_TYPE_BACK_WHITE = 1;
    public static final int NAVIGATION_TYPE_BACK_BLUE = 2;
    public static final int NAVIGATION_TYPE_NONE_BLUE = 3;

    private static final String TAG = MainActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private FloatingActionButton mActionButton;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ErrorDialogController mErrorDialogController;
    private FragmentTransitionController mFragmentTransitionController;

    /**
     * Package-private so MainActivity$$Icepick can read and write it; an empty tag means no
     * content fragment has been recorded yet, so setupContentFragment adds a new one.
     */
    @State String mFragmentTag = "";
    @State ArrayList<Game> mGameList = null;
    @State Game mCurrentGame = null;
    /**
     * Set from the intent only on a fresh start; after recreation it keeps its restored value.
     */
    @State int mAddFragment;
    private Notification mNotification = null;

    /**
     * Uses the same throttle as onClick, so a back tap within 800 ms of any accepted click is
     * ignored.
     */
    private final View.OnClickListener mNaviBackClickListener =
            view -> {
                if (isClickEventLimit()) return;
                startClickEventLimit();
                backScreen();
            };

    /**
     * Not throttled, so repeated taps toggle the drawer open and closed each time.
     */
    private final View.OnClickListener mNaviMenuClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                    }
                }
            };

    /**
     * Set by startClickEventLimit and cleared only by mRunnable; checked by isClickEventLimit
     * before each throttled action.
     */
    private boolean mIsClickEventLimit = false;
    /**
     * Created with no Looper argument, so it binds to the thread that builds the activity, and
     * mRunnable runs on that thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mRunnable = () ->
            mIsClickEventLimit = false;

    private final GameApi mGameApi = GameApi.getInstance();
    /**
     * Holds the two controller subscriptions while the activity is resumed.
     */
    private final CompositeSubscription mSubscription = new CompositeSubscription();
    /**
     * Starts as an empty subscription so onDestroy can unsubscribe even when no request was made.
     */
    private Subscription mGameListSubscription = Subscriptions.empty();

    //==============================================================================================
    // Override methods
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces the process-wide default handler on every activity creation.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        setContentView(R.layout.activity_main);
        // Runs before mAddFragment is read, so restored values win; with a null Bundle nothing
        // changes.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Example: an intent without the extra gives 3 and later TopFragment, while a restored
        // activity keeps its saved code and does not read the intent.
        if (savedInstanceState == null) {
            mAddFragment = getIntent().getIntExtra(INTENT_KEY_ADD_FRAGMENT, ADD_FRAGMENT_TOP);
        }
        // Both controllers must exist before setupSideMenu, because setupContentFragment adds
        // fragments through one and the error callback uses the other.
        mFragmentTransitionController = new FragmentTransitionController(getSupportFragmentManager());
        mErrorDialogController = new ErrorDialogController(this);

        // setupViews must run first, because onSideMenuClick and backScreen rely on mDrawerLayout
        // and the side menu fills the views it finds.
        setupViews();
        setupSideMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controllers are subscribed only between onResume and onPause.
        mSubscription.add(mErrorDialogController.subscribe());
        mSubscription.add(mFragmentTransitionController.subscribe());
    }

    @Override
    protected void onPause() {
        // clear unsubscribes both controllers but, unlike unsubscribe, leaves mSubscription usable
        // for the next onResume.
        mSubscription.clear();
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a SettingShareFragment added under its class's simple name as tag receives the
        // result; no other fragment is told.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(SettingShareFragment.class.getSimpleName());
        if (fragment != null && fragment instanceof SettingShareFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after super so Icepick writes the four @State fields into the same Bundle the
        // framework saves.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the game-list request here means its callbacks do not run for this destroyed
        // instance.
        mDrawerLayout.removeDrawerListener(mDrawerToggle);
        mGameListSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The system back key follows the same path as the toolbar back arrow, but without the
        // click throttle.
        backScreen();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps repeated calls from adding the top menu items twice.
        if (menu != null) {
            menu.clear();
        }
        getMenuInflater().inflate(R.menu.top, menu);
        return true;
    }

    @Override
    public void onClick(View view) {
        // Check-then-start throttle: after an accepted click, any further throttled click in the
        // next 800 ms is dropped.
        if (isClickEventLimit()) return;
        startClickEventLimit();

        // Only the post button is handled; it opens a new ArticleFragment with a null argument and
        // a side slide, and the screen goes on the back stack through replaceFragment.
        if (view.getId() == R.id.main_fab_post) {
            replaceFragment(ArticleFragment.newInstance(null), TRANSITION_ANIMATION_SLIDE_SIDE);
        }
    }

    @Override
    public void onSideMenuClick(Game game) {
        // Shares the throttle with onClick and the back arrow.
        if (isClickEventLimit()) return;
        startClickEventLimit();

        // 選択したゲームを設定・保存
        setCurrentGame(game);
        // The saved game id is what setupSideMenu matches against the fetched list to pick the
        // current game on a later launch.
        PrefUtils.putString(this, PrefConstant.SP_KEY_GAME_ID, game.getId());
        PrefUtils.putString(this, PrefConstant.SP_KEY_GAME_TITLE, game.getName());
        PrefUtils.putString(this, PrefConstant.SP_KEY_GAME_ABBREVIATION, game.getAbbreviation());
        PrefUtils.putString(this, PrefConstant.SP_KEY_GAME_ICON_URL, game.getIcon());

        // SideMenuを閉じる
        mDrawerLayout.closeDrawer(GravityCompat.START);

        // タイトルを変更する
        setupNavigationTitle(game.getName());

        // ゲーム変更イベントを通知
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentTag);
        // Only the fragment recorded in mFragmentTag is told about the change; no other fragment
        // hears of it.
        if (fragment != null && fragment instanceof EventListener) {
            ((EventListener) fragment).onChangedGame(game);
        }
    }

    //==============================================================================================
    // Initialize methods
    //==============================================================================================

    private void setupViews() {
        // setup toolbar.
        mToolbar = (Toolbar) findViewById(R.id.main_toolbar);
        // Sets a first back-arrow icon; setupNavigationStyle later replaces the icon and the click
        // listener.
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_36dp);
        }
        setSupportActionBar(mToolbar);

        // setup floating action button.
        mActionButton = (FloatingActionButton) findViewById(R.id.main_fab_post);
        if (mActionButton != null) {
            mActionButton.setOnClickListener(this);
        }

        // setup navigation drawer layout.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_root);
        // Ties the toolbar's navigation button to the drawer; syncState then makes the icon match
        // the drawer's current open or closed state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Checks in order: an open drawer is closed and nothing else happens; otherwise the current
     * fragment may consume the press; otherwise the default back handling runs.
     */
    private void backScreen() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // Let the current fragment handle back first.
        if (!TextUtils.isEmpty(mFragmentTag)) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentTag);
            // The fragment is looked up only by mFragmentTag, so one shown under another tag never
            // gets the chance to consume the press.
            if (fragment != null && fragment instanceof BackPressedListener) {
                if (((BackPressedListener) fragment).onBackPressed()) {
                    return;
                }
            }
        }

        // AppCompatActivity's default back handling pops the support fragment back stack, or
        // finishes the activity when that stack is empty.
        super.onBackPressed();
    }

    /**
     * Private; used only by setupContentFragment to add the first content fragment.
     */
    private void addFragment(Fragment fragment) {
        mFragmentTransitionController.addFragment(fragment);
    }

    /**
     * This and the navigation methods below only forward to mFragmentTransitionController;
     * transitionAnim is one of the TRANSITION_ANIMATION_ values.
     */
    public void replaceFragment(Fragment fragment, int transitionAnim) {
        mFragmentTransitionController.replaceFragment(fragment, transitionAnim);
    }

    public void replaceFragmentNonBackStack(Fragment fragment, int transitionAnim) {
        mFragmentTransitionController.replaceFragmentNonBackStack(fragment, transitionAnim);
    }

    public void replaceFragmentAfterClearingBackStack(Fragment fragment, int transitionAnim) {
        mFragmentTransitionController.replaceFragmentAfterClearingBackStack(fragment, transitionAnim);
    }

    public void popBackStack() {
        mFragmentTransitionController.popBackStack();
    }

    public void popBackStack(String name) {
        mFragmentTransitionController.popBackStack(name);
    }

    public void backHomeScreen() {
        mFragmentTransitionController.backHomeScreen();
    }

    //==============================================================================================
    // Common methods
    //==============================================================================================

    public void startClickEventLimit() {
        // Every call posts a new mRunnable and none is removed, so the flag clears 800 ms after
        // the earliest pending post; for example, a click at 0 ms blocks throttled clicks until
        // 800 ms.
        mIsClickEventLimit = true;
        mHandler.postDelayed(mRunnable, 800);
    }

    public boolean isClickEventLimit() {
        return mIsClickEventLimit;
    }

    /**
     * Must match the tag the fragment was added under, because backScreen, onSideMenuClick and
     * setupContentFragment look the fragment up by this value.
     */
    public void setFragmentTag(String fragmentTag) {
        mFragmentTag = fragmentTag;
    }

    /**
     * Returns the stored list itself, or null until it has been fetched or restored.
     */
    public ArrayList<Game> getGameList() {
        return mGameList;
    }

    private void setGameList(ArrayList<Game> gameList) {
        mGameList = gameList;
    }

    public Game getCurrentGame() {
        return mCurrentGame;
    }

    /**
     * Only changes the field; preferences, the title and the fragment notice are handled by
     * onSideMenuClick.
     */
    public void setCurrentGame(Game currentGame) {
        mCurrentGame = currentGame;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public void setNotification(Notification notification) {
        mNotification = notification;
    }

    //==============================================================================================
    // Toolbar
    //==============================================================================================

    public void setEnableSwipeNavigationDrawer(boolean enable) {
        // Locked closed stops the drawer from opening by swipe; unlocked allows it again.
        if (enable) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Each branch sets the background, home button, navigation icon, title color and click
     * listener, in that order; only NAVIGATION_TYPE_MENU attaches the drawer-toggle listener, and
     * every other branch attaches the throttled back listener.
     */
    public void setupNavigationStyle(int style) {
        switch (style) {
            case NAVIGATION_TYPE_MENU:
                // set background.
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // set action bar home button.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
                // set home icon.
                mToolbar.setNavigationIcon(R.mipmap.ic_menu_white_24dp);
                // set title style.
                mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                // set listener.
                mToolbar.setNavigationOnClickListener(mNaviMenuClickListener);
                break;
            case NAVIGATION_TYPE_BACK_WHITE:
                // set background.
                mToolbar.setBackgroundResource(R.drawable.shape_bg_toolbar_blue_bottom_bar);
                // set action bar home button.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
                // set home icon.
                Drawable drawableBack = ContextCompat.getDrawable(this, R.mipmap.ic_arrow_back_white_36dp);
                // SRC_ATOP keeps the arrow's shape and replaces its color, so the white arrow
                // shows in colorPrimary on this style's drawable background.
                drawableBack.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setNavigationIcon(drawableBack);
                // set title style.
                mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // set listener.
                mToolbar.setNavigationOnClickListener(mNaviBackClickListener);
                break;
            case NAVIGATION_TYPE_BACK_BLUE:
                // set background.
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // set action bar home button.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
                // set home icon.
                Drawable drawableMenu = ContextCompat.getDrawable(this, R.mipmap.ic_arrow_back_white_36dp);
                drawableMenu.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setNavigationIcon(drawableMenu);
                // set title style.
                mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                // set listener.
                mToolbar.setNavigationOnClickListener(mNaviBackClickListener);
                break;
            // Sets no icon, so whatever icon the toolbar already had stays, while the home button
            // is turned off.
            case NAVIGATION_TYPE_NONE_BLUE:
                // set background.
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // set action bar home button.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                }
                // set title style.
                mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                // set listener.
                mToolbar.setNavigationOnClickListener(mNaviBackClickListener);
                break;
            default:
                // set background.
                mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                // set action bar home button.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
                // set home icon.
                Drawable drawableBackWhite = ContextCompat.getDrawable(this, R.mipmap.ic_arrow_back_white_36dp);
                drawableBackWhite.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
                mToolbar.setNavigationIcon(drawableBackWhite);
                // set title style.
                mToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
                // set listener.
                mToolbar.setNavigationOnClickListener(mNaviBackClickListener);
                break;
        }
    }

    /**
     * Does nothing when no support action bar is set.
     */
    public void setupNavigationTitle(int resId) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(resId);
        }
    }

    public void setupNavigationTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows or hides the whole support action bar; with no action bar the call does nothing.
     */
    public void showNavigationBar(boolean show) {
        if (getSupportActionBar() != null) {
            if (show) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    public void showPostButton(boolean show) {
        // Cancels any view animation still running on the button before show or hide is requested.
        mActionButton.animate().cancel();
        if (show) {
            mActionButton.show();
        } else {
            mActionButton.hide();
        }
    }

    //==============================================================================================
    // SideMenu
    //==============================================================================================

    private void setupSideMenu() {
        // A game list restored from the Bundle skips the network call and goes straight to
        // building the menu and content.
        if (getGameList() != null) {
            setupSideMenuList();
            setupContentFragment();
            return;
        }

        // Released in onDestroy, so a recreated or finished activity gets no answer (a recreated
        // one asks again); it is not cancelled in onPause, so its callbacks can still run while
        // the activity is paused.
        mGameListSubscription = mGameApi.gameList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        games -> {
                            // Set game list.
                            setGameList(new ArrayList<>(games));

                            // Set current game from pref.
                            String currentGameId = PrefUtils.getString(this, PrefConstant.SP_KEY_GAME_ID, "");
                            // The saved id is matched against the fetched games; with no saved id
                            // or no match, mCurrentGame keeps its current value, which is null on
                            // a fresh start.
                            if (!TextUtils.isEmpty(currentGameId)) {
                                Stream.of(games)
                                        .filter(game -> currentGameId.equals(game.getId()))
                                        .findFirst()
                                        .ifPresent(game -> setCurrentGame(game));
                            }

                            // The menu and content are built only after a successful fetch; on
                            // error neither is set up.
                            setupSideMenuList();
                            setupContentFragment();
                        },
                        throwable -> {
                            // The controller decides whether to show a network dialog; then a
                            // one-button alert repeats the throwable's message whenever that
                            // message is not empty.
                            mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                            if (!TextUtils.isEmpty(throwable.getMessage())) {
                                UtilDialogFragment fragment = UtilDialogFragment.newInstance(
                                                UtilDialogFragment.TYPE_ALERT_ONE_BTN, getString(R.string.dlg_title_error), throwable.getMessage());
                                fragment.setPositiveListener(getString(R.string.dlg_btn_yes), null);
                                fragment.show(getSupportFragmentManager(), UtilDialogFragment.DIALOG_TAG_ALERT);
                            }
                        }
                );
    }

    private void setupSideMenuList() {
        RecyclerView sideMenuRecyclerView = (RecyclerView) findViewById(R.id.main_recycler_side_menu);
        if (sideMenuRecyclerView != null) {
            sideMenuRecyclerView.setHasFixedSize(true);
            sideMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            sideMenuRecyclerView.addItemDecoration(new DividerItemDecoration(this));
            sideMenuRecyclerView.setItemAnimator(new DefaultItemAnimator());
            // 最新のデータをセットする
            SideMenuAdapter adapter = new SideMenuAdapter(this, getGameList(), this);
            // The adapter gets the stored list and this activity as its click listener, so a
            // tapped row reaches onSideMenuClick.
            sideMenuRecyclerView.setAdapter(adapter);
        }
    }

    private void setupContentFragment() {
        // A recorded tag means a fragment already exists, for example after recreation, so it is
        // attached again instead of being created; if no fragment has that tag, nothing is
        // attached.
        if (!TextUtils.isEmpty(mFragmentTag)) {
            Fragment fragmentByTag = getSupportFragmentManager().findFragmentByTag(mFragmentTag);
            if (fragmentByTag != null) {
                mFragmentTransitionController.attachFragment(fragmentByTag);
            }
        } else {
            Fragment fragment;
            // Maps the launch code to the first screen: 0 gives TutorialFragment, 1
            // SelectGameFragment, 2 LoginFragment and 3 TopFragment.
            switch (mAddFragment) {
                case ADD_FRAGMENT_TUTORIAL:
                    fragment = TutorialFragment.newInstance();
                    break;
                case ADD_FRAGMENT_SELECT_GAME:
                    fragment = SelectGameFragment.newInstance();
                    break;
                case ADD_FRAGMENT_LOGIN:
                    fragment = LoginFragment.newInstance(LoginFragment.SCREEN_TYPE_NORMAL, null);
                    break;
                case ADD_FRAGMENT_TOP:
                    fragment = TopFragment.newInstance();
                    break;
                // Any other code, for example 7, also opens TutorialFragment.
                default:
                    fragment = TutorialFragment.newInstance();
                    break;
            }
            addFragment(fragment);
        }
    }
}
