/*
 * Writes SelectImageFragment's mImageType and mSelectionType into a Bundle as ints and reads them
 * back, with the superclass injector handling any inherited state.
 */
package net.jalnedor.www.gameband.ui.fragment;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class SelectImageFragment$$Icepick<T extends SelectImageFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();
  private static final Injector.Helper H = new Injector.Helper("net.jalnedor.www.gameband.ui.fragment.SelectImageFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the target's fields keep their current
    // values.
    if (state == null) {
      return;
    }
    target.mImageType = H.getInt(state, "mImageType");
    target.mSelectionType = H.getInt(state, "mSelectionType");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "mImageType", target.mImageType);
    H.putInt(state, "mSelectionType", target.mSelectionType);
  }
}
