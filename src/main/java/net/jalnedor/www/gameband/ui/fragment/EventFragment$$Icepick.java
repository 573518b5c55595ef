/*
 * Copies the fragment's mEventId into a Bundle on save and back out on restore, under a key
 * prefixed with this class's name; the superclass runs first on save and last on restore for any
 * inherited state.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

// Generated code from Icepick. Do not modify!
public class EventFragment$$Icepick<T extends EventFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.EventFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle leaves mEventId and inherited state untouched.
    if (state == null) { return; }
    target.mEventId = H.getString(state, "mEventId");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putString(state, "mEventId", target.mEventId);
  }
}
