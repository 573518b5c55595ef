/*
 * Saves ImageEditFragment's original image path into a state Bundle and reads it back, so the edit
 * screen still knows its source image after recreation. Both directions also run the parent
 * injector.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

/**
 * Saves and restores the state of ImageEditFragment.
 */
public class ImageEditFragment$$Icepick<T extends ImageEditFragment> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H =
            new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.ImageEditFragment$$Icepick.", BUNDLERS);

    /**
     * A null bundle leaves the field as it was.
     */
    @Override public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.mOriginalImagePath = H.getString(state, "mOriginalImagePath");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);

        H.putString(state, "mOriginalImagePath", target.mOriginalImagePath);
    }
}
