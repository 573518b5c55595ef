/*
 * Copies the three @State fields of RegisterEventFragment (screen type, event id and event name)
 * into a Bundle on save, and back onto the fragment on restore. Both directions go through one
 * shared Injector.Helper, and restore leaves the fragment untouched when the Bundle is null.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class RegisterEventFragment$$Icepick<T extends RegisterEventFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.RegisterEventFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    if (state != null) {
      target.mScreenType = H.getInt(state, "mScreenType");
      target.mEventId = H.getString(state, "mEventId");
      target.mEventName = H.getString(state, "mEventName");
      super.restore(target, state);
    }
  }

  /**
   * Superclass state is written first, and each key here must match the key read in restore.
   */
  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mScreenType", target.mScreenType);
    H.putString(state, "mEventId", target.mEventId);
    H.putString(state, "mEventName", target.mEventName);
  }
}
