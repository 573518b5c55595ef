/*
 * Saves ImageStickerFragment's image path into a state Bundle and reads it back, so the sticker
 * screen still knows which file to load and overwrite after recreation. Both directions also run
 * the parent injector.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores the state of ImageStickerFragment.
 */
public class ImageStickerFragment$$Icepick<T extends ImageStickerFragment> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H =
            new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.ImageStickerFragment$$Icepick.", BUNDLERS);

    /**
     * With no saved bundle the path field keeps its current value.
     */
    @Override public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.mImagePath = H.getString(state, "mImagePath");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);

        H.putString(state, "mImagePath", target.mImagePath);
    }
}
