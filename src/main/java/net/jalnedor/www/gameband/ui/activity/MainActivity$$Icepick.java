/*
 * Copies MainActivity's four @State fields into and out of a Bundle through an Icepick
 * Injector.Helper, under keys equal to the field names. save writes the parent's state first and
 * then these fields; restore reads these fields first and then hands the Bundle to the parent.
 */
package net.jalnedor.www.gameband.ui.activity;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

import net.jalnedor.www.gameband.network.entity.Game;

/**
 * MainActivity State Injector
 */
public class MainActivity$$Icepick<T extends MainActivity> extends Injector.Object<T> {
    /**
     * Holds no custom bundlers, so the helper falls back to its own put and get methods for each
     * type.
     */
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

    private static final Injector.Helper H
            = new Injector.Helper("net.jalnedor.www.gameband.ui.activity.MainActivity$$Icepick.", BUNDLERS);

    @Override
    public void restore(T target, Bundle state) {
        // A null Bundle means a fresh start, so every field keeps its declared default and the
        // parent restore is skipped too.
        if (state == null) {
            return;
        }
        target.mFragmentTag = H.getString(state, "mFragmentTag");
        target.mGameList = H.getParcelableArrayList(state, "mGameList");
        target.mCurrentGame = (Game) H.getParcelable(state, "mCurrentGame");
        target.mAddFragment = H.getInt(state, "mAddFragment");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        H.putString(state, "mFragmentTag", target.mFragmentTag);
        H.putParcelableArrayList(state, "mGameList", target.mGameList);
        H.putParcelable(state, "mCurrentGame", target.mCurrentGame);
        H.putInt(state, "mAddFragment", target.mAddFragment);
    }
}
