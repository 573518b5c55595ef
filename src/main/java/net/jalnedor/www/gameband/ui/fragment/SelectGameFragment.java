/*
 * Lets the user pick one game from a list and then moves on to the top screen. The list comes from
 * the activity's cached game list when it has one; otherwise a GameApi request delivers it on the
 * main thread into the GameAdapter. Tapping a row only enables the Next button. Pressing Next
 * reads the adapter's selected game, stores it on the activity and in preferences, fires a
 * tracking event and replaces this screen with TopFragment. The error dialog controller is
 * subscribed only between onResume and onPause.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import it.partytrack.sdk.Track;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.constant.APPConstant;
import net.jalnedor.www.gameband.constant.PrefConstant;
import net.jalnedor.www.gameband.network.GameApi;
import net.jalnedor.www.gameband.network.NetworkException;
import net.jalnedor.www.gameband.network.entity.Game;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.ui.adapter.GameAdapter;
import net.jalnedor.www.gameband.ui.utilty.DividerItemDecoration;
import net.jalnedor.www.gameband.ui.utilty.ErrorDialogController;
import net.jalnedor.www.gameband.util.PrefUtils;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.Subscriptions;

public class SelectGameFragment extends BaseFragment implements View.OnClickListener
        , GameAdapter.OnItemClickListener {

    private static final String TAG = SelectGameFragment.class.getSimpleName();

    private final GameApi mGameApi = GameApi.getInstance();

    private ErrorDialogController mErrorDialogController;
    /**
     * Both subscriptions start as empty ones, so the unsubscribe calls in onPause and
     * onDestroyView always have an object to act on, even before any request was made.
     */
    private Subscription mErrorDialogSubscription = Subscriptions.empty();
    private Subscription mGameListSubscription = Subscriptions.empty();

    private Button mNextBtn;
    private GameAdapter mGameAdapter;

    public static SelectGameFragment newInstance() {
        return new SelectGameFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_select_game, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The navigation bar and post button are hidden while a game is being chosen.
        getMainActivity().showNavigationBar(false);
        getMainActivity().showPostButton(false);

        mErrorDialogController = new ErrorDialogController(getActivity());

        RecyclerView gameRecyclerView = getView(R.id.select_game_recycler);
        gameRecyclerView.setHasFixedSize(true);
        gameRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        gameRecyclerView.setItemAnimator(new DefaultItemAnimator());
        gameRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
        mGameAdapter = new GameAdapter(getActivity(), this);
        gameRecyclerView.setAdapter(mGameAdapter);

        mNextBtn = getView(R.id.select_game_btn_next);
        mNextBtn.setOnClickListener(this);

        // Runs after the adapter is created, because setupGameList writes into mGameAdapter
        // directly.
        setupGameList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unsubscribe in onPause, so the controller's subscription is held only
        // while the fragment is resumed.
        mErrorDialogSubscription = mErrorDialogController.subscribe();
    }

    @Override
    public void onPause() {
        mErrorDialogSubscription.unsubscribe();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A pending game list request is dropped; the next view asks again.
        mGameListSubscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        // Activity-wide click throttle: a click during an active limit is ignored, and any other
        // click starts a new limit window before doing its work.
        if (getMainActivity().isClickEventLimit()) {
            return;
        } else {
            getMainActivity().startClickEventLimit();
        }

        if (view.getId() == R.id.select_game_btn_next) {
            Game game = mGameAdapter.getSelectedGame();

            // With no selected game the click does nothing more, though it has still started the
            // click limit.
            if (game != null) {
                getMainActivity().setCurrentGame(game);
                // The chosen game's id, name, abbreviation and icon URL are each stored as a
                // string under its own preference key.
                PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_GAME_ID, game.getId());
                PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_GAME_TITLE, game.getName());
                PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_GAME_ABBREVIATION, game.getAbbreviation());
                PrefUtils.putString(getActivity(), PrefConstant.SP_KEY_GAME_ICON_URL, game.getIcon());

                Track.event(APPConstant.PARTYTRACK_EVENT_FINISH_REGISTER_USER);

                // Uses the activity's replace method that takes no back-stack entry, with a
                // sideways slide animation.
                getMainActivity().replaceFragmentNonBackStack(TopFragment.newInstance(), MainActivity.TRANSITION_ANIMATION_SLIDE_SIDE);
            }
        }
    }

    // GameAdapter.OnItemClickListener
    @Override
    public void onGameClick() {

        if (getMainActivity().isClickEventLimit()) {
            return;
        } else {
            getMainActivity().startClickEventLimit();
        }

        // The callback carries no game, so the selection itself stays in the adapter and is read
        // only when Next is pressed; any row tap just enables the button.
        if (! mNextBtn.isEnabled()) {
            mNextBtn.setEnabled(true);
        }
    }

    private void setupGameList() {

        // A list the activity already holds is reused, and no request is made.
        if (getMainActivity().getGameList() != null) {

            mGameAdapter.setGameList(getMainActivity().getGameList());
            mGameAdapter.notifyDataSetChanged();

        } else {

            mGameListSubscription = mGameApi
                    .gameList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(

                            games -> {

                                // The reply can arrive after the view is gone or carry a null
                                // list; in both cases the adapter is left unchanged.
                                if (getView() == null || games == null) {
                                    return;
                                }

                                mGameAdapter.setGameList(games);
                                mGameAdapter.notifyDataSetChanged();
                            },

                            throwable -> {
                                // The controller decides whether a network error dialog is needed;
                                // a non-empty message is also shown in a plain error dialog.
                                mErrorDialogController.showNetworkErrorDialogIfNeeded((NetworkException) throwable);
                                if (!TextUtils.isEmpty(throwable.getMessage())) showErrorDialog(throwable.getMessage());
                            }

                    );

        }

    }

}
