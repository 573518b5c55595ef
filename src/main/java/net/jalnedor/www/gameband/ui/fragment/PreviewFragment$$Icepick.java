/*
 * Saves and restores PreviewFragment's screen type and entry id under their field names. save
 * calls the superclass first, and restore calls it last.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

// Generated code from Icepick. Do not modify!
public class PreviewFragment$$Icepick<T extends PreviewFragment> extends Injector.Object<T> {
  private static final java.util.Map<String, Bundler<?>> BUNDLERS = new java.util.HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.PreviewFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no bundle, restore returns and both fields keep their current values.
    if (state == null) {
      return;
    }
    target.mScreenType = H.getInt(state, "mScreenType");
    target.mEntryId = H.getString(state, "mEntryId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mScreenType", target.mScreenType );
    H.putString(state, "mEntryId", target.mEntryId );
  }
}
