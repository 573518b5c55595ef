/*
 * Fetches the game list through a Retrofit service held by one lazily created instance.
 */
package net.jalnedor.www.gameband.network;

import java.util.List;

import net.jalnedor.www.gameband.network.entity.Game;

import retrofit2.http.GET;

import rx.Single;

/**
 * Web API for Category(Game list).
 */
public class GameApi {

    private static GameApi sInstance;
    /**
     * Retrofit proxy built once by ServiceFactory for the single instance.
     */
    private final GameService mGameService = ServiceFactory.create(GameService.class);

    private GameApi() {

    }

    public static GameApi getInstance() {
        if (sInstance == null) {
            sInstance = new GameApi();
        }

        return sInstance;
    }

    /**
     * Game list.
     *
     * @return category list.
     */
    public Single<List<Game>> gameList() {

        return mGameService.gameList();
    }

    interface GameService {

        /**
         * GET request with no parameters, resolved against ServiceFactory's base URL.
         */
        @GET("games.json")
        Single<List<Game>> gameList();
    }
}
