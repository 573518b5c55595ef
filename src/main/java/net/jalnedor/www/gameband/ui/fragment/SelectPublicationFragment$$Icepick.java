/*
 * Saves the publication-selection fragment's five @State fields into a Bundle and restores them
 * from one, each under its field name, while the superclass injector handles any state inherited
 * from parent types.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SelectPublicationFragment$$Icepick<T extends SelectPublicationFragment> extends Injector.Object<T> {
    private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
    private static final Injector.Helper H;

    static {
        H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.SelectPublicationFragment$$Icepick.", BUNDLERS);
    }

    @Override
    public void restore(T target, Bundle state) {
        // A null Bundle leaves every field as the fragment already set it, and the superclass
        // restore is skipped too.
        if (state != null) {
            target.mScreenType = H.getInt(state, "mScreenType");
            target.mEntryId = H.getString(state, "mEntryId");
            target.mSelectedPublication = H.getInt(state, "mSelectedPublication");
            target.mPublication = H.getInt(state, "mPublication");
            target.mEntryContent = H.getString(state, "mEntryContent");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        // The key strings must match those in restore exactly, or the saved value would not be
        // found when the fragment is recreated.
        H.putInt(state, "mScreenType", target.mScreenType);
        H.putString(state, "mEntryId", target.mEntryId);
        H.putInt(state, "mSelectedPublication", target.mSelectedPublication);
        H.putInt(state, "mPublication", target.mPublication);
        H.putString(state, "mEntryContent", target.mEntryContent);
    }
}
